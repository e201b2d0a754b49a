// Stand-in for the game SDK's callback interface (the real SDK can't be had here).
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
