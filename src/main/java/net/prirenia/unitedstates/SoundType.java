/*
 * Names the three sounds that callers pass to Game.playButtonSound.
 */
package net.prirenia.unitedstates;

enum SoundType {
    CLICK,
    RIGHT,
    WRONG
}
