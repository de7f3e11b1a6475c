package com.calnonex.player.component;

import com.calnonex.component.base.component.player.IPlayerManager;

/**
 * The player manager handed out by the player component.
 */
public class PlayerManager implements IPlayerManager {
    public PlayerManager() {
    }
}
