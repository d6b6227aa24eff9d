/*
 * Factory for M1 fastener link queries that holds one M1 context and hands it to each query object
 * it creates. Every call returns a new query object, so chained from() state is never shared
 * between callers.
 */
package com.lanvebex.fsx.completionServices.queriesM1;

import com.lanvebex.fsx.completionServices.queries.FsxFastenerLinkPointedToPointing;
import com.lanvebex.fsx.completionServices.queries.FsxFastenerLinkPointingToPointed;
import com.lanvebex.fsx.completionServices.queries.FsxQueryFactory;

import matrix.db.Context;

public final class FsxM1QueryFactory implements FsxQueryFactory {
    private Context _m1context;

    public FsxM1QueryFactory(Context m1context) {
        this._m1context = m1context;
    }

    public Context getM1Context() {
        return this._m1context;
    }

    /**
     * The query classes have package-private constructors, so this factory is how other packages
     * obtain them.
     */
    public FsxFastenerLinkPointedToPointing fastenerLinkPointedToPointing() {
        return new FsxM1FastenerLinkPointedToPointing(this._m1context);
    }

    public FsxFastenerLinkPointingToPointed fastenerLinkPointingToPointed() {
        return new FsxM1FastenerLinkPointingToPointed(this._m1context);
    }
}
