/*
 * Wraps the Retrofit-generated ApiService so screens pass a bare token and get back the same
 * Observables. Each method prefixes the token through bearer and forwards its other arguments
 * unchanged. Every instance builds its own Retrofit client and reads the base URL when
 * constructed. The returned Observables send nothing until subscribed, and the request then runs
 * on the subscribing thread unless the caller moves it.
 */
package com.syrirex.suka.services;

import com.syrirex.suka.models.services.ClaimHistoryResponse;
import com.syrirex.suka.models.services.ClaimRequest;
import com.syrirex.suka.models.services.DashboardResponse;
import com.syrirex.suka.models.services.InviteRequest;
import com.syrirex.suka.models.services.InviteResponse;
import com.syrirex.suka.models.services.ProductDetailResponse;
import com.syrirex.suka.models.services.RankingResponse;
import com.syrirex.suka.models.services.ReferralClaimHistoryResponse;
import com.syrirex.suka.models.services.ReferralPointsResponse;
import com.syrirex.suka.models.services.ReferralResponse;
import com.syrirex.suka.models.services.RewardHistoryResponse;
import com.syrirex.suka.models.services.ScanProductResponse;
import com.syrirex.suka.models.services.ScanRequest;
import com.syrirex.suka.models.services.ScanResponse;
import com.syrirex.suka.models.services.TrackingResponse;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.models.services.UserRolesResponse;
import com.syrirex.suka.models.services.UsersResponse;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls the REST API for the screens. The base URL is the system property suka.api.url, by
 * default the API on this machine.
 */
public class ApiServiceHelper {

    /**
     * Created once in the constructor and shared by all calls of this instance.
     */
    private final ApiService apiService;

    public ApiServiceHelper() {
        // The property is read here and only here, so it must be set before the helper is built;
        // an instance keeps its URL even if the property changes later. Retrofit rejects a base
        // URL that does not end in a slash. Gson maps the JSON bodies, and the RxJava2 adapter
        // lets the interface return Observables.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("suka.api.url", "http://localhost:8000/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Retrofit generates the implementation as a dynamic proxy from the interface's
        // annotations.
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Adds the scheme to the token. A null token yields the text "Bearer null" rather than an
     * exception, so callers must supply a real token.
     */
    private static String bearer(String token) {
        return "Bearer " + token;
    }

    public Observable<Response<UserResponse>> login(String email, String password) {
        return apiService.login(email, password);
    }

    public Observable<Response<UserResponse>> sendForgotPassword(String email) {
        return apiService.sendForgotPassword(email);
    }

    /**
     * This and getUserData call the same profile endpoint with the same header; they differ only
     * in name.
     */
    public Observable<Response<UserResponse>> getProfileInfo(String token) {
        return apiService.getProfile(bearer(token));
    }

    public Observable<Response<UserResponse>> getUserData(String token) {
        return apiService.getProfile(bearer(token));
    }

    public Observable<Response<DashboardResponse>> getDashboard(String token) {
        return apiService.getDashboard(bearer(token));
    }

    /**
     * This one-argument overload checks a barcode without a token. The three-argument overload
     * below posts a ScanRequest for the given role with the token.
     */
    public Observable<Response<ScanProductResponse>> scanProduct(String barcode) {
        return apiService.checkProduct(barcode);
    }

    public Observable<Response<ScanResponse>> scanProduct(String token, String role, ScanRequest scanRequest) {
        return apiService.scanProduct(bearer(token), role, scanRequest);
    }

    public Observable<Response<TrackingResponse>> getTracking(String token, int page, String query) {
        return apiService.getTracking(bearer(token), page, query);
    }

    public Observable<Response<ProductDetailResponse>> getProductDetail(String token, String barcode) {
        return apiService.getProductDetail(bearer(token), barcode);
    }

    /**
     * Returns the raw body unparsed; the referral claim below uses the same ClaimRequest type.
     */
    public Observable<Response<ResponseBody>> claimRequest(String token, ClaimRequest claimRequest) {
        return apiService.claimRequest(bearer(token), claimRequest);
    }

    public Observable<Response<ClaimHistoryResponse>> getClaimHistory(String token) {
        return apiService.getClaimHistory(bearer(token));
    }

    public Observable<Response<ResponseBody>> claimReferralRequest(String token, ClaimRequest claimRequest) {
        return apiService.claimReferralRequest(bearer(token), claimRequest);
    }

    public Observable<Response<ReferralClaimHistoryResponse>> getReferralClaimPoints(String token, int page) {
        return apiService.getReferralClaimPoints(bearer(token), page);
    }

    public Observable<Response<ReferralPointsResponse>> getReferralPoints(String token, int page) {
        return apiService.getReferralPoints(bearer(token), page);
    }

    public Observable<Response<ReferralResponse>> getReferrals(String token, int page) {
        return apiService.getReferrals(bearer(token), page);
    }

    public Observable<Response<RewardHistoryResponse>> getRewardHistory(String token) {
        return apiService.getRewardHistory(bearer(token));
    }

    /**
     * Passes null as search so Retrofit drops that parameter and the list is unfiltered.
     */
    public Observable<Response<UserRolesResponse>> getUsersByRole(String token, String role, int page) {
        return apiService.getUsersByRole(bearer(token), role, page, null);
    }

    /**
     * This method takes query before page, while the interface takes page before search. The
     * arguments are swapped back here, so callers must follow this method's order.
     */
    public Observable<Response<UserRolesResponse>> getUsersByRoleAndQuery(String token, String role, String query, int page) {
        return apiService.getUsersByRole(bearer(token), role, page, query);
    }

    public Observable<Response<UsersResponse>> getUserList(String token, String role) {
        return apiService.getUserList(bearer(token), role);
    }

    public Observable<Response<InviteResponse>> inviteUser(String token, String role, InviteRequest inviteRequest) {
        return apiService.inviteUser(bearer(token), role, inviteRequest);
    }

    public Observable<Response<RankingResponse>> getRewardsRank(String token, String role, String range, int page) {
        return apiService.getRewardsRank(bearer(token), role, range, page);
    }
}
