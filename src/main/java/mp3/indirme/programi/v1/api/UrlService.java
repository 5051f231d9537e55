package mp3.indirme.programi.v1.api;

import f.a.d_2;

import j.p.e_2;
import j.p.t;

import mp3.indirme.programi.v1.network.model.UrlResponse;

public interface UrlService {

    @e_2()
    d_2<UrlResponse> fetchUrl(@t String url);

}
