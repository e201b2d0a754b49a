// Stand-in for the game SDK's log levels.
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}
