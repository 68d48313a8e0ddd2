package com.welvavan.auth;

/**
 * @note 关于登录，登录错误信息封装
 */
public class LoginCode
{
	private LoginCode$Code code;
	private String message;
	
	private LoginCode(LoginCode$Code code)
	{
		this.code = code;
	}
	
	private LoginCode(LoginCode$Code code, String message)
	{
		this.message = message;
		this.code = code;
	}
	
	public LoginCode$Code getCode()
	{
		return code;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * True only for OK; every error factory yields false.
	 */
	public boolean isSucc()
	{
		return code == LoginCode$Code.OK;
	}
	
	public static LoginCode clientError(String message)
	{
		return new LoginCode(LoginCode$Code.ERR_CLIENT, message);
	}
	
	public static LoginCode serverError(String message)
	{
		return new LoginCode(LoginCode$Code.ERR_SERVER, message);
	}
	
	public static LoginCode create(LoginCode$Code code, String message)
	{
		return new LoginCode(code, message);
	}
	
	public static LoginCode success()
	{
		return new LoginCode(LoginCode$Code.OK, "登录成功");
	}
	
	/**
	 * Only ERR_DEFINE and the two patch codes keep the given message; the other listed codes get
	 * fixed text instead.
	 */
	public static LoginCode fromValue(int value, String message)
	{
		if (value == LoginCode$Code.ERR_DEFINE.Value())
		{
			return LoginCode.create(LoginCode$Code.ERR_DEFINE, message);
		}
		else if (value == LoginCode$Code.ERR_PARA.Value())
		{
			return LoginCode.create(LoginCode$Code.ERR_PARA, "参数不合法");
		}
		else if (value == LoginCode$Code.ERR_PATCH_ERROR.Value())
		{
			return LoginCode.create(LoginCode$Code.ERR_PATCH_ERROR, message);
		}
		else if (value == LoginCode$Code.ERR_PATCH_NULL.Value())
		{
			return LoginCode.create(LoginCode$Code.ERR_PATCH_NULL, message);
		}
		else if (value == LoginCode$Code.ERR_CLIENT.Value())
		{
			return LoginCode.create(LoginCode$Code.ERR_CLIENT, "客户端登录错误");
		}
		else if (value == LoginCode$Code.ERR_SERVER.Value())
		{
			return LoginCode.create(LoginCode$Code.ERR_SERVER, "登录服务器错误");
		}
		else if (value == LoginCode$Code.ERR_CONNECT.Value())
		{
			return LoginCode.create(LoginCode$Code.ERR_CONNECT, "连接服务器失败，请检查当前网络情况");
		}
		else
		{
			// Any value not listed, including 200 and the 400-range codes, becomes ERR_UNKNOWN, so
			// isSucc() is false for it.
			return LoginCode.create(LoginCode$Code.ERR_UNKNOWN, "登录未知错误");
		}
	}
}
