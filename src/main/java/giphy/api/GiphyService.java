/*
 * Retrofit interface whose single endpoint resolves against the client's base URL.
 */
package giphy.api;

import com.soldaza.phone.business.giphy.bean.GiphyBaseInfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GiphyService {


    @GET("trending/searches")
    Call<GiphyBaseInfo<ArrayList<String>>> getTrendingSearches();

}
