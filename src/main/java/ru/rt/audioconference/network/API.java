/*
 * Declares the server's HTTP endpoints as a Retrofit interface. RestService registers it, and each
 * BaseRequest subclass calls one of its methods through getService(). Retrofit turns that call
 * into a blocking request and Gson maps the JSON body to the declared response type. Every
 * argument except the two login fields becomes text in a path segment, so a conference id of 42
 * appears as /rastel/conferences/42. Methods that return the raw retrofit Response leave body and
 * headers unparsed; HeaderHelper can read the Set-Cookie and Location headers from such a
 * response.
 */
package ru.rt.audioconference.network;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import ru.rt.audioconference.network.response.CallsDoneResponse;
import ru.rt.audioconference.network.response.ConfResultResponse;
import ru.rt.audioconference.network.response.ConferenceDetailResponse;
import ru.rt.audioconference.network.response.ConferenceMonitorResponse;
import ru.rt.audioconference.network.response.ConferencesResponse;
import ru.rt.audioconference.network.response.ContactsResponse;
import ru.rt.audioconference.network.response.CountriesResponse;
import ru.rt.audioconference.network.response.ParticipantsResponse;
import ru.rt.audioconference.network.response.PartyResultResponse;
import ru.rt.audioconference.network.response.ResultResponse;
import ru.rt.audioconference.network.response.RowValueResponse;
import ru.rt.audioconference.network.response.TimeZonesResponse;
import ru.rt.audioconference.network.response.UserProfileResponse;

/**
 * Every method is synchronous and returns only once the reply has arrived. Callers reach them from
 * loadDataFromNetwork, which RoboSpice runs on a background thread.
 */
public interface API {
    /**
     * A static JSON file under /data rather than a /rastel endpoint, and it takes no arguments.
     */
    @GET("/data/timezones.json")
    TimeZonesResponse timeZones();

    /* Начало API узнавалки */

    @GET("/data/favoriteTowns.json")
    CountriesResponse countries();

    /* Конец API узнавалки */

    /* Начало API приложения */

    @FormUrlEncoded
    @POST("/j_spring_security_check")
    Response authorization(@Field("j_username") String username, @Field("j_password") String password);

    /**
     * Returns the raw Response, so the caller reads the status and headers itself instead of
     * getting a parsed body.
     */
    @GET("/conference")
    Response authorizationRedirect();

    @GET("/rastel/userdata/getUserProfile/")
    UserProfileResponse userProfile();

    /**
     * Both passwords travel in the URL path as percent-encoded segments, not in a request body.
     */
    @PUT("/rastel/admin/{oldPassword}/{newPassword}")
    ResultResponse changePassword(@Path("oldPassword") String oldPassword,
                                  @Path("newPassword") String newPassword);

    @GET("/rastel/userdata/timezoneid")
    RowValueResponse getTimeZoneId();

    /**
     * The whole id string is one path segment of a POST with no body; for example, Europe/Moscow
     * is percent-encoded as Europe%2FMoscow. getTimeZoneId reads the value back as a
     * RowValueResponse.
     */
    @POST("/rastel/userdata/timezoneid/{s}")
    ResultResponse saveTimeZoneId(@Path("s") String timeZoneId);

    @GET("/rastel/userdata/favoritestown")
    RowValueResponse getFavourites();

    /**
     * Mirrors saveTimeZoneId: the whole favourites value is a single path segment, and
     * getFavourites returns it as a RowValueResponse.
     */
    @POST("/rastel/userdata/favoritestown/{s}")
    ResultResponse saveFavourites(@Path("s") String favourites);

    /**
     * Both times are strings that have already been formatted; ConferencesRequest passes the
     * output of TimeUtils.formatGMT. The trailing 0/1/100 segments are fixed and cannot be set by
     * callers.
     */
    @GET("/rastel/conferences/{startTime}/{finishTime}/0/1/100")
    ConferencesResponse conferences(@Path("startTime") String startTime,
                                    @Path("finishTime") String finishTime);

    @GET("/rastel/conferences/{id}")
    ConferenceDetailResponse conferenceDetail(@Path("id") long id);

    /**
     * The trailing 0/500 segments are constant in every call; only the id varies.
     */
    @GET("/rastel/conferences/calls/{id}/0/500")
    CallsDoneResponse callsDone(@Path("id") long id);

    @GET("/rastel/phones")
    ContactsResponse contacts();

    /**
     * Returns the raw Response, so the count is not mapped to a type and the caller has to read
     * the body itself.
     */
    @GET("/rastel/mon/calls_count/{id}")
    Response callsCount(@Path("id") long id);

    @GET("/rastel/mon/{id}")
    ConferenceMonitorResponse conferenceMonitor(@Path("id") long id);

    @POST("/rastel/mon/drop/{memberId}")
    ConferenceMonitorResponse disconnectById(@Path("memberId") String memberId);

    /**
     * The member id is a String, while conference ids are long. The state byte is sent as decimal
     * text, so member abc with state 1 gives /rastel/mon/mic/abc/1.
     */
    @POST("/rastel/mon/mic/{memberId}/{state}")
    ConferenceMonitorResponse changeMicById(@Path("memberId") String memberId, @Path("state") byte state);

    @POST("/rastel/mon/dropall/{confId}")
    ConferenceMonitorResponse disconnectAll(@Path("confId") long confId);

    /**
     * Conference-wide counterpart of changeMicById, keyed by conference id. Like the per-member
     * calls, it replies with a ConferenceMonitorResponse.
     */
    @POST("/rastel/mon/micall/{confId}/{state}")
    ConferenceMonitorResponse changeMicAll(@Path("confId") long confId, @Path("state") byte state);

    @GET("/rastel/parties/{confId}")
    ParticipantsResponse getParticipants(@Path("confId") long confId);

    /**
     * All five values fill path segments in exactly this order. Retrofit rejects a null
     * partyNumber or partyName before anything is sent, and a slash inside either value is
     * percent-encoded.
     */
    @POST("/rastel/parties/{type}/{status}/{partyNumber}/{confId}/{partyName}")
    PartyResultResponse addParticipant(
            @Path("type") byte type, @Path("status") byte status,
            @Path("partyNumber") String partyNumber, @Path("confId") long confId,
            @Path("partyName") String partyName);

    /**
     * The party id comes before the conference id in the path, so with party 12 and conference 5
     * the request goes to /rastel/parties/12/5.
     */
    @DELETE("/rastel/parties/{partyId}/{confId}")
    ResultResponse deleteParticipant(@Path("partyId") long partyId, @Path("confId") long confId);


    /*
        startTime (дата, строкой),
        fullPin (строка),
        capacity (число),
        duration (число),
        startType (число),
        whiteList (число),
        noPin (число),
        subject (строка),
        creator (строка),
        presentation (число)
     */
    @POST("/rastel/conferences/{startTime}/{fullPin}/{capacity}/{duration}/{startType}/{whiteList}/{noPin}/{subject}/{creator}/{presentation}")
    ConfResultResponse conferenceCreate(
            @Path("startTime") String startTime, @Path("fullPin") String fullPin,
            @Path("capacity") Short capacity, @Path("duration") long duration,
            @Path("startType") byte startType, @Path("whiteList") byte whiteList,
            @Path("noPin") byte noPin, @Path("subject") String subject,
            @Path("creator") String creator, @Path("presentation") byte presentation);

    /*
        confId (число),
        startTime (дата, строкой),
        fullPin (строка),
        capacity (число),
        duration (число),
        startType (число),
        whiteList (число),
        noPin (число),
        subject (строка),
        creator (строка),
        presentation (число),
     */
    @PUT("/rastel/conferences/{confId}/{startTime}/{fullPin}/{capacity}/{duration}/{startType}/{whiteList}/{noPin}/{subject}/{creator}/{presentation}")
    ResultResponse conferenceEdit(
            @Path("confId") long confId, @Path("startTime") String startTime,
            @Path("fullPin") String fullPin, @Path("capacity") Short capacity,
            @Path("duration") long duration, @Path("startType") byte startType,
            @Path("whiteList") byte whiteList, @Path("noPin") byte noPin,
            @Path("subject") String subject, @Path("creator") String creator,
            @Path("presentation") byte presentation);

    @DELETE("/rastel/conferences/{id}")
    ResultResponse conferenceDelete(@Path("id") long id);

    /**
     * extendTime is sent as decimal text, so id 7 with 30 requests
     * /rastel/conferences/extend/7/30.
     */
    @GET("/rastel/conferences/extend/{id}/{extendTime}")
    ResultResponse conferenceExtendTime(@Path("id") long id, @Path("extendTime") int extendTime);
    /* Конец API приложения */
}
