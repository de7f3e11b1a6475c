/*
 * Starts cloud queries for material groups and for the items of one group, both with the fixed
 * value 28, and delivers the results to the given callbacks.
 */
package app.template;

import com.soldaza.phone.business.resourcedata.ResourceGroupData;
import com.soldaza.phone.business.resourcedata.ResourceGroupJob;

import app.ui.base2.BasePresenterHolder;

import app.material2.MaterialPackagePresenter;

import proxy.util.Checks;

public final class TemplateRepository extends BasePresenterHolder<MaterialPackagePresenter> {

    public final void fetchGroupList(ResourceGroupJob.Callback2 callback) {
        // A null callback is rejected before any query starts.
        Checks.checkParameterNotNull(callback, "callback");
        ResourceGroupJob.startCloudGroupQuery(callback, 28);
    }

    public final void loadGroupResources(ResourceGroupData resourceGroupData, ResourceGroupJob.EmptyCallback callback) {
        Checks.checkParameterNotNull(resourceGroupData, "group");
        ResourceGroupJob.startCloudItemQuery(callback, 28, resourceGroupData);
    }
}
