/*
 * Contract for a chained query: from() supplies pointing physical ids, a role and an instance
 * flag, and run() then returns the SR data.
 */
package com.lanvebex.fsx.completionServices.queries;

import com.lanvebex.completionServices.queries.QueryException;
import com.lanvebex.i3dx.completion.api.SRData;

import java.util.Collection;
import java.util.List;

public interface FsxFastenerLinkPointingToPointed {

    FsxFastenerLinkPointingToPointed from( Collection<String> physicalIds, int roleFsxFasten, boolean srOnInstances);
    List<SRData> run() throws QueryException;
}
