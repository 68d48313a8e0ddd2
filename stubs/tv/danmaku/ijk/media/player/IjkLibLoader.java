// Stand-in for ijkplayer's native library loader hook: the stand-in player loads no native library,
// so this is never called.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader
{
	void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
