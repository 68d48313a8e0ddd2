package com.welvavan.manager;

/**
 * DSP 游戏列表页的数据，结果为 20743（requestTag、列表）
 */
public class GameListManager
{
	private static final GameListManager INSTANCE = new GameListManager();

	public static GameListManager getInstance()
	{
		return INSTANCE;
	}

	public void loadGames(String requestTag, int count)
	{
		GameActionManager.getInstance().requestDspGameList(requestTag, count);
	}
}
