/*
 * M1 implementation of the pointed-to-pointing fastener query. from() records the ids and returns
 * the same object. run() delegates to a fresh M1QueryFactory with the fixed Role_Fsx_Fasten role,
 * or returns an empty list when there are no ids.
 */
package com.lanvebex.fsx.completionServices.queriesM1;

import com.lanvebex.completionServices.queries.QueryException;
import com.lanvebex.completionServices.queriesM1.M1QueryFactory;
import com.lanvebex.fsx.completionServices.queries.FsxFastenerLinkPointedToPointing;
import com.lanvebex.fsx.completionServices.queries.FsxQueryFactory;
import com.lanvebex.i3dx.completion.api.SRData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import matrix.db.Context;

public class FsxM1FastenerLinkPointedToPointing implements FsxFastenerLinkPointedToPointing{
    private Context _ctx; 
    private Collection<String> _instancePhysicalids = null;

    /**
     * Package-private; instances come from FsxM1QueryFactory, which passes in its context.
     */
    FsxM1FastenerLinkPointedToPointing(Context ctx) {
        this._ctx = ctx;
    }
	
    @Override
    public FsxFastenerLinkPointedToPointing from(Collection<String> physicalIds) {
        // Stores the caller's collection reference; the ids are read only later, when run()
        // executes.
        this._instancePhysicalids = physicalIds;
        return this;
    }

	@Override
	public List<SRData> run() throws QueryException {
        // Also covers run() called before from(): the result is then a new empty list, and no
        // query is made.
        if (_instancePhysicalids == null || _instancePhysicalids.isEmpty()) {
            return new ArrayList<>();
        }
        return new M1QueryFactory(this._ctx).linkPointedToPointing(FsxQueryFactory.Role_Fsx_Fasten).from(_instancePhysicalids).run();
	}
}
