package com.melmelin.util.fetch.logic;

/**
 * Called only from the fetcher's worker thread, one request at a time.
 */
public interface DynamicTableDataProvider {

    /**
     * Retourne un paquet de données selon les critères spécifiés
     */
    DynamicDataSet fetchData(Object fetchCriteria, String sortCriteria, boolean ascending, int offset, int count);
}
