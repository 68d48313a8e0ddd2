package com.welvavan.framework.base.utils;

/**
 * Progress of one download as its progress events carry it. Listeners only take it as the
 * event's argument.
 */
public class DownloadProgressInfo
{
}
