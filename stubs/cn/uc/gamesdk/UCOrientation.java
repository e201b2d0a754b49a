// Stand-in for the game SDK's screen orientations.
package cn.uc.gamesdk;

public enum UCOrientation {
	PORTRAIT
}
