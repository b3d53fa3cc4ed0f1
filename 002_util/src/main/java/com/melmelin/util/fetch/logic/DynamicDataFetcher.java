package com.melmelin.util.fetch.logic;

import java.util.Vector;

/**
 * Hands fetch requests to a single background thread and keeps its results until the UI collects
 * them.
 */
public class DynamicDataFetcher {

    private DynamicTableDataProvider dataProvider;

    private FetcherWorkerThread workerThread = null;

    /**
     * The worker thread fills this and consumeFetchedDataSet empties it. Vector's synchronized
     * methods let both threads use it.
     */
    private Vector<DynamicDataSet> pendingDataFetched = new Vector<DynamicDataSet>();


    /**
     * Constructeur
     */
    public DynamicDataFetcher(DynamicTableDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }


    /**
     * Indique l'intention de demander des données à partir de l'info spécifiée
     */
    public void asynchFetchData(Object fetchCriteria, String sortCriteria, boolean ascending, int offset, int count) {
        WaitingFetch wf = new WaitingFetch(fetchCriteria, sortCriteria, ascending, offset, count);

        // The lock ensures that concurrent first calls start only one worker, and that stop does
        // not clear the field between the check and the hand-over.
        synchronized (this) {
            if (workerThread == null) {
                workerThread = new FetcherWorkerThread();
                workerThread.setDaemon(true);
                workerThread.start();
            }

            workerThread.addWaitingFetch(wf);
        }
    }


    /**
     * Arrête le thread de travail une fois faites les demandes qu'il a reçues; la demande
     * suivante en démarre un autre
     */
    public synchronized void stop() {
        if (workerThread != null) {
            synchronized (workerThread.waitingFetches) {
                workerThread.stop = true;
                workerThread.waitingFetches.notify();
            }
            workerThread = null;
        }
    }


    /**
     * Récupère les données rapportées
     */
    public DynamicDataSet[] consumeFetchedDataSet() {
        // The size is read once, so a set added after this point stays queued for the next call.
        // Sets come out in the order their fetches finished.
        DynamicDataSet[] ret = new DynamicDataSet[pendingDataFetched.size()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = pendingDataFetched.remove(0);
        }

        return ret;
    }


    private class WaitingFetch {

        private int offset, count;

        private boolean ascending;

        private String sortCriteria;

        private Object fetchCriteria;


        public WaitingFetch(Object fetchCriteria, String sortCriteria, boolean ascending, int offset, int count) {
            this.offset = offset;
            this.count = count;
            this.ascending = ascending;
            this.sortCriteria = sortCriteria;
            this.fetchCriteria = fetchCriteria;
        }

    }

    /**
     * Thread chargé d'aller chercher les données
     * Remplacé au besoin pour ramener d'autres données: garde en réserve la dernière demande
     */

    private class FetcherWorkerThread extends Thread {

        private Vector<WaitingFetch> waitingFetches = new Vector<WaitingFetch>();

        private volatile boolean stop = false;


        /**
         * Enregistre une nouvelle demande de données, en remplaçant celles en attente
         */
        public void addWaitingFetch(WaitingFetch wf) {
            synchronized (waitingFetches) {
                // Only the newest request is kept, and older requests that have not started are
                // dropped. A fetch that is already running is not stopped, and its result is still
                // queued.
                waitingFetches.removeAllElements();
                waitingFetches.add(wf);
                waitingFetches.notify();
            }
        }


        /**
         * Attend les demandes et rapporte les données correspondantes
         */
        @Override
        public void run() {
            // Once stopped, requests already handed over are still fetched before the thread ends.
            while (!stop || !waitingFetches.isEmpty()) {
                WaitingFetch wf = null;

                synchronized (waitingFetches) {
                    try {
                        // Waiting in a loop guards against spurious wakeups.
                        while (!stop && waitingFetches.isEmpty()) {
                            waitingFetches.wait();
                        }

                        if (!waitingFetches.isEmpty()) {
                            wf = waitingFetches.remove(0);
                        }
                    } catch (InterruptedException e) {
                        stop = true;
                    }
                }

                if (wf != null) {
                    // Runs outside the lock, so new requests can be queued while the provider
                    // works.
                    try {
                        DynamicDataSet dds = dataProvider.fetchData(wf.fetchCriteria, wf.sortCriteria, wf.ascending, wf.offset, wf.count);

                        pendingDataFetched.add(dds);
                    } catch (RuntimeException e) {
                        // A failed fetch brings back no set; the worker stays for the next requests.
                        e.printStackTrace();
                    }
                }
            }

            System.out.println("exiting fetch thread");
        }
    }

}
