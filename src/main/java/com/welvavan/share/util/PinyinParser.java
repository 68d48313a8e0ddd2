package com.welvavan.share.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Spells names in Latin letters for sorting and index letters: Chinese characters become pinyin
 * (without tones) through the platform's Han-Latin transliterator, which Android has from 10 on;
 * before that names are kept as they are.
 */
public class PinyinParser
{
	private static PinyinParser instance;
	private Transliterator transliterator;

	private PinyinParser()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
	}

	public static synchronized PinyinParser getInstance()
	{
		if (instance == null)
		{
			instance = new PinyinParser();
		}
		return instance;
	}

	/**
	 * The text in Latin letters, with its white space removed.
	 */
	public String copyTrimmed(String text)
	{
		String latin = transliterator == null ? text : transliterator.transliterate(text);
		return latin.replaceAll("\\s+", "");
	}
}
