/*
 * Instance-level forwarders to the static launchers of the category job and the template-list job,
 * passing arguments through unchanged.
 */
package market;

public class MarketJobs {

    public void launchCategories(MarketCategoryJob.MarketCategoryCallback callback, int categoryType) {
        MarketCategoryJob.launch(callback, categoryType);
    }

    public void launchTemplates( MarketListJob.MarketListCallback callback, int requestCode) {
        MarketListJob.launchTemplateList(callback, requestCode);
    }
}
