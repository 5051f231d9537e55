package mp3.indirme.programi.v1.api;

import f.a.d_2;

import j.p.e_2;
import j.p.l;
import j.p.q;

import mp3.indirme.programi.v1.network.model.MainResponse;
import mp3.indirme.programi.v1.network.model.RatingResponse;
import mp3.indirme.programi.v1.network.model.SearchResponse;

public interface SearchService {

    @e_2("search" )
    d_2<SearchResponse>
    search(@q("q" ) String search
    );

    @e_2("rating" )
    d_2<RatingResponse> getRating(
            @q("hlang") String language  );

    @l("rating" )
    @j.p.d_2
    d_2<RatingResponse> postRating(
            @q("hlang") String language,
            @j.p.b("type") int type,
            @j.p.b("message" ) String message);

    @e_2("list" )
    d_2<SearchResponse>
    getList(@q("q") String query);

    @l("main" )
    @j.p.d_2
    d_2<MainResponse> postMain(
            @q("hlang") String language,
            @q("time") long time ,
            @q("version") int version ,
            @q("api_version") int api_version ,
            @q("device_version") int device_version ,
            @j.p.b("CSTx56" ) String request);

}
