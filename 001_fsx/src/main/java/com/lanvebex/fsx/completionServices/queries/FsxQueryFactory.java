/*
 * Creates the two fastener link query objects and holds role numbers that the M1 queries use.
 */
package com.lanvebex.fsx.completionServices.queries;

public interface FsxQueryFactory {
	int Role_Fsx_Fasten = 467;
	int Role_BundleInstanceToOccurrence = 527;
    FsxFastenerLinkPointedToPointing fastenerLinkPointedToPointing();
    FsxFastenerLinkPointingToPointed fastenerLinkPointingToPointed();
}
