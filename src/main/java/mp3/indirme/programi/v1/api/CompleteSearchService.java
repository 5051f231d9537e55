package mp3.indirme.programi.v1.api;

import f.a.d_2;

import g.d0;

import j.p.e_2;
import j.p.q;

public interface CompleteSearchService {

    @e_2("complete/search" )
    d_2<d0>
    completeSearch(
            @q("client") String client,
            @q("hl") String hl,
            @q("ds") String ds,
            @q("q") String query
    );

}
