package com.calnonex.component.base.component.player;

/**
 * The view a player component shows its frames in.
 */
public interface IPlayerView {
}
