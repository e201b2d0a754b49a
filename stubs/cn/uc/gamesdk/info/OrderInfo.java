// Stand-in for the game SDK's paid order; the stand-in never pays, so none is made.
package cn.uc.gamesdk.info;

public class OrderInfo {
}
