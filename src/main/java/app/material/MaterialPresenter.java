/*
 * Presenter holder that fetches cloud material groups and passes a chosen material folder to the
 * shared MaterialImporter.
 */
package app.material;

import app.ui.base2.BasePresenterHolder;
import app.material2.MaterialPackagePresenter;

import com.soldaza.phone.business.resourcedata.ResourceGroupJob;

public final class MaterialPresenter extends BasePresenterHolder<MaterialPackagePresenter> {
    public final void requestMaterials(ResourceGroupJob.Callback2 callback) {
        ResourceGroupJob.startCloudGroupQuery(callback, 27);
    }

    public final void applyMaterialPackage(String materialPath, MaterialImporter.ImportCallback onApplyMaterialPackageCallBack) {
        // The importer chooses package import or single-video import from the folder's contents.
        MaterialImporter.getInstance().addMaterial(materialPath, onApplyMaterialPackageCallBack);
    }
}
