// Stand-in for the game SDK's login UI types.
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
