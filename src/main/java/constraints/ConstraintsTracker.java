/*
 * Tracks whether pieces of work, identified by string ids, can run, using seven constraint
 * controllers built in the constructor. The controllers call back into onConstraintMet and
 * onConstraintNotMet. Met ids are checked again against every controller, and only the ids that no
 * controller holds back reach the listener; unmet ids are passed on unchanged. replaceWorkSpecs
 * gives a new set of WorkSpecs to all controllers, and resetAll resets them. Every public method
 * synchronizes on the single lock object, so controller callbacks and updates never interleave.
 */
package constraints;

import android.content.Context;

import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkConnectedController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import androidx.work.impl.constraints.controllers.StorageNotLowController;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import app.log2.Logger;

import java.util.ArrayList;
import java.util.List;

import androidx.work.impl.model.WorkSpec;

public class ConstraintsTracker implements ConstraintController.OnConstraintUpdatedCallback {
    /**
     * The tag is created once, in the static initializer at the end of the class.
     */
    public static final String TAG;
    public final ConstraintsListener listener;
    public final ConstraintController[] controllers;
    public final Object lock;

    public ConstraintsTracker(Context context, TaskExecutor taskExecutor, ConstraintsListener listener) {
        // Switching to the application context stops the controllers from holding on to whatever
        // shorter-lived context the caller passed in.
        context = context.getApplicationContext();
        this.listener = listener;
        // isConstrained checks the controllers in this array order, so the first controller that
        // matches is the one named in its debug log.
        this.controllers = new ConstraintController[]{new BatteryChargingController(context, taskExecutor), new BatteryNotLowController(context, taskExecutor), new StorageNotLowController(context, taskExecutor), new NetworkConnectedController(context, taskExecutor), new NetworkUnmeteredController(context, taskExecutor), new NetworkNotRoamingController(context, taskExecutor), new NetworkMeteredController(context, taskExecutor)};
        this.lock = new Object();
    }

    @Override
    public void onConstraintMet(List<String> workSpecs) {
        // isConstrained below takes the same lock; Java monitors are reentrant, so the nested call
        // does not block.
        synchronized (this.lock) {
            List<String> filteredWorkSpecs = new ArrayList<>();

            for (String workSpecId : workSpecs) {
                // One controller reporting its own constraint as met does not mean the others are
                // met; for example, if charging is met but network is still missing, isConstrained
                // returns false and the id is dropped.
                if (this.isConstrained(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    filteredWorkSpecs.add(workSpecId);
                }
            }

            if (this.listener != null) {
                // The listener gets the filtered list even when it is empty.
                this.listener.onConstraintsMet(filteredWorkSpecs);
            }

        }
    }

    @Override
    public void onConstraintNotMet(List<String> workSpecs) {
        synchronized (this.lock) {
            if (this.listener != null) {
                this.listener.onConstraintsUnmet(workSpecs);
            }

        }
    }

    // Returns true when no controller holds back the given work.
    public boolean isConstrained(String workSpecId) {
        synchronized (this.lock) {
            ConstraintController[] cs = this.controllers;
            int i = cs.length;

            for (int j = 0; j < i; ++j) {
                ConstraintController controller = cs[j];
                // The loop stops at the first controller that still constrains the id, so later
                // controllers are not consulted.
                if (controller.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Work %s constrained by %s", workSpecId, controller.getClass().getSimpleName()));
                    return false;
                }
            }

            return true;
        }
    }

    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        synchronized (this.lock) {
            ConstraintController[] cs = this.controllers;
            int i = cs.length;

            int j;
            ConstraintController controller;
            for (j = 0; j < i; ++j) {
                controller = cs[j];
                // Callbacks are cleared on every controller before any replace, so updates fired
                // while the set is being swapped do not reach onConstraintMet while some
                // controllers hold old WorkSpecs and others hold new ones.
                controller.setCallback(null);
            }

            cs = this.controllers;
            i = cs.length;

            for (j = 0; j < i; ++j) {
                controller = cs[j];
                controller.replace(workSpecs);
            }

            cs = this.controllers;
            i = cs.length;

            for (j = 0; j < i; ++j) {
                controller = cs[j];
                // Callbacks are reattached only after every controller holds the new set.
                controller.setCallback(this);
            }

        }
    }

    public void resetAll() {
        synchronized (this.lock) {
            ConstraintController[] cs = this.controllers;
            int i = cs.length;

            for (int j = 0; j < i; ++j) {
                ConstraintController controller = cs[j];
                // This runs under the lock, so it cannot overlap a replaceWorkSpecs pass.
                controller.reset();
            }

        }
    }

    static {
        TAG = Logger.createTag("WorkConstraintsTracker");
    }
}
