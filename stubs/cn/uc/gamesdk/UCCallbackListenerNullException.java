// Stand-in for the game SDK's exception for a null listener.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
}
