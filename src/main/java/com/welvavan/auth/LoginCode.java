/*
 * Wraps the outcome of a login as a status code from the nested enum plus a message. Callers build
 * instances through the static factories, and fromValue turns a numeric service code into a code
 * and message. isSucc reports whether the code is OK.
 */
package com.welvavan.auth;

/**
 * @note 关于登录，登录错误信息封装
 */
public class LoginCode
{
	private Code code;
	private String message;
	
	private LoginCode(Code code)
	{
		this.code = code;
	}
	
	private LoginCode(Code code, String message)
	{
		this.message = message;
		this.code = code;
	}
	
	public Code getCode()
	{
		return code;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * Only the OK code counts as success, and success() is the factory that produces it.
	 */
	public boolean isSucc()
	{
		return code == Code.OK;
	}
	
	public static LoginCode clientError(String message)
	{
		return new LoginCode(Code.ERR_CLIENT, message);
	}
	
	public static LoginCode serverError(String message)
	{
		return new LoginCode(Code.ERR_SERVER, message);
	}
	
	public static LoginCode create(Code code, String message)
	{
		return new LoginCode(code, message);
	}
	
	public static LoginCode success()
	{
		return new LoginCode(Code.OK, "登录成功");
	}
	
	/**
	 * Tests the value against each code's number in turn. ERR_DEFINE, ERR_PATCH_ERROR and
	 * ERR_PATCH_NULL keep the caller's message, while four other codes replace it with fixed text.
	 * Any other value falls to ERR_UNKNOWN. For example, fromValue(106, "x") gives ERR_PATCH_ERROR
	 * with "x", but fromValue(200, "x") gives ERR_UNKNOWN.
	 */
	public static LoginCode fromValue(int value, String message)
	{
		if (value == Code.ERR_DEFINE.Value())
		{
			return LoginCode.create(Code.ERR_DEFINE, message);
		}
		else if (value == Code.ERR_PARA.Value())
		{
			return LoginCode.create(Code.ERR_PARA, "参数不合法");
		}
		else if (value == Code.ERR_PATCH_ERROR.Value())
		{
			return LoginCode.create(Code.ERR_PATCH_ERROR, message);
		}
		else if (value == Code.ERR_PATCH_NULL.Value())
		{
			return LoginCode.create(Code.ERR_PATCH_NULL, message);
		}
		else if (value == Code.ERR_CLIENT.Value())
		{
			return LoginCode.create(Code.ERR_CLIENT, "客户端登录错误");
		}
		else if (value == Code.ERR_SERVER.Value())
		{
			return LoginCode.create(Code.ERR_SERVER, "登录服务器错误");
		}
		else if (value == Code.ERR_CONNECT.Value())
		{
			return LoginCode.create(Code.ERR_CONNECT, "连接服务器失败，请检查当前网络情况");
		}
		else
		{
			return LoginCode.create(Code.ERR_UNKNOWN, "登录未知错误");
		}
	}
	
	/**
	 * @note 关于登录，登录服务返回的错误码枚举
	 */
	public enum Code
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
		 * 0x7fffffff is Integer.MAX_VALUE, far above the other codes' 100 to 404 range.
		 */
		ERR_CONNECT(0x7fffffff), // 没有网络连接
	
		ERR_PAY_TOKEN(400), // 支付token过期
		ERR_PAY_UNCONFIRM(401), // 支付未验证
		ERR_PAY_FAIL(402), // 支付失败
		ERR_FINDPWD_OK(403), // 密码修改成功
		ERR_BIND_OTHER(404), // 帐号已被其他帐号绑定
		;

		/**
		 * Holds the numeric code that fromValue compares input against through Value().
		 */
		private int m_val;

		private Code(int value)
		{
			m_val = value;
		}

		public int Value()
		{
			return m_val;
		}
	}
}
