package com.welvavan.auth;

/**
 * @note 关于登录，登录服务返回的错误码枚举
 */
public enum LoginCode$Code
{
	ERR_100(100),
	ERR_PARA(102), // 参数错误
	ERR_DEFINE(104),
	ERR_TOKEN_OUTDATE(105), // token过期
	ERR_PATCH_ERROR(106), // 补丁包错误
	ERR_PATCH_NULL(107), // 对应版本无补丁包
	ERR_NOTBIND(108), // 账号未绑定
	ERR_OPENID(109), // openid错误
	ERR_QQ(110), // QQ接口错误

	OK(200), // ok

	ERR_UNKNOWN(300), // 未知异常
	ERR_CLIENT(301), // 客户端错误
	ERR_SERVER(302), // 服务器错误
	/**
	 * Integer.MAX_VALUE keeps this local no-network code apart from every other value listed here.
	 */
	ERR_CONNECT(0x7fffffff), // 没有网络连接
	
	ERR_PAY_TOKEN(400), // 支付token过期
	ERR_PAY_UNCONFIRM(401), // 支付未验证
	ERR_PAY_FAIL(402), // 支付失败
	ERR_FINDPWD_OK(403), // 密码修改成功
	ERR_BIND_OTHER(404), // 帐号已被其他帐号绑定
	;

	private int m_val;

	private LoginCode$Code(int value)
	{
		m_val = value;
	}

	/**
	 * The raw int that fromValue compares against.
	 */
	public int Value()
	{
		return m_val;
	}
}
