/*
 * M1 implementation of the pointing-to-pointed query. from() records the ids, the role and the
 * instance flag and returns the same object for chaining. run() passes all three to the
 * linkPointingToPointed query of a new M1QueryFactory.
 */
package com.lanvebex.fsx.completionServices.queriesM1;

import com.lanvebex.completionServices.queries.QueryException;
import com.lanvebex.completionServices.queriesM1.M1QueryFactory;
import com.lanvebex.fsx.completionServices.queries.FsxFastenerLinkPointingToPointed;
import com.lanvebex.i3dx.completion.api.SRData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import matrix.db.Context;

public class FsxM1FastenerLinkPointingToPointed implements FsxFastenerLinkPointingToPointed{
    private Context _ctx; 
    private Collection<String> _pointingPhysicalids;
    private int _role;
    private boolean _srOnInstance;

    /**
     * Package-private, so instances come from FsxM1QueryFactory.
     */
    FsxM1FastenerLinkPointingToPointed(Context ctx) {
        this._ctx = ctx;
    }
	
    @Override
    public FsxFastenerLinkPointingToPointed from(Collection<String> pointingPhysicalIds, int role, boolean srOnInstance ) {
        this._pointingPhysicalids = pointingPhysicalIds;
        this._role = role;
        this._srOnInstance = srOnInstance;
        return this;
    }

	@Override
	public List<SRData> run() throws QueryException {
        // Null or empty ids give a new empty list without a query; the role and flag are then not
        // used.
        if (_pointingPhysicalids == null || _pointingPhysicalids.isEmpty()) {
            return new ArrayList<>();
        }
        return new M1QueryFactory(this._ctx).linkPointingToPointed(_role,_srOnInstance).from(_pointingPhysicalids).run();
	}
}
