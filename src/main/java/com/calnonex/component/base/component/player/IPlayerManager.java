package com.calnonex.component.base.component.player;

/**
 * Drives the playback of a player component.
 */
public interface IPlayerManager {
}
