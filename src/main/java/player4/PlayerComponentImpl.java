/*
 * Factory that plugs the player module into IPlayerComponent. Each newPlayerView or
 * newPlayerManager call builds a fresh PlayerView or PlayerManager, while the bitmap pool
 * accessors fall through to the interface's default implementations.
 */
package player4;

import android.content.Context;

import com.calnonex.component.base.bmppool.UFBitmapPool;
import com.calnonex.component.base.component.player.IPlayerComponent;
import com.calnonex.component.base.component.player.IPlayerManager;
import com.calnonex.component.base.component.player.IPlayerView;
import com.calnonex.player.component.PlayerManager;
import com.calnonex.player.component.PlayerView;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerComponentImpl implements IPlayerComponent {
    @Override
    public UFBitmapPool getBmpPool() {
        // Kotlin's DefaultImpls class holds the interface's default bodies; delegating keeps that
        // default behaviour.
        return IPlayerComponent.DefaultImpls.getBmpPool(this);
    }

    @Override
    public void setBmpPool(UFBitmapPool pool) {
        IPlayerComponent.DefaultImpls.setBmpPool(this, pool);
    }

    @Override
    public IPlayerView newPlayerView(Context context) {
        // Rejects a null context before the view is built.
        Intrinsics.checkNotNullParameter(context, "context");
        return new PlayerView(context);
    }

    @Override
    public IPlayerManager newPlayerManager() {
        return new PlayerManager();
    }
}
