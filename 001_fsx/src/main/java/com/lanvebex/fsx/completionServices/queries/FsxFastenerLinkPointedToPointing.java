/*
 * Contract for a chained query: from() supplies physical ids, and run() then returns the SR data
 * found for them.
 */
package com.lanvebex.fsx.completionServices.queries;

import com.lanvebex.completionServices.queries.QueryException;
import com.lanvebex.i3dx.completion.api.SRData;

import java.util.Collection;
import java.util.List;

public interface FsxFastenerLinkPointedToPointing {

    FsxFastenerLinkPointedToPointing from( Collection<String> physicalIds);

    List<SRData> run() throws QueryException;
}
