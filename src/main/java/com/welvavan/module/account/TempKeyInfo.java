package com.welvavan.module.account;

/**
 * 临时授权 key：uuid 和 tmp_key，与 AuthInfo 相同
 */
public class TempKeyInfo extends AuthInfo
{
}
