/*
 * The single callback the board dialog calls when it closes.
 */
package kr.co.sysavan.ssboard;

/**
 * Told when the board dialog closes.
 */
public interface SSBoardResultListener {
    void onClose();
}
