package com.welvavan.module;

/**
 * 升级列表里的一项，与升级表的记录相同
 */
public class UpgradeInfo extends UpgradeDbInfo
{
}
