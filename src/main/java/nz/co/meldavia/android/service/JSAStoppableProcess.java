package nz.co.meldavia.android.service;

/**
 * A process that runs a background job and may be stopped while the job runs. Jobs poll it.
 */
public interface JSAStoppableProcess {

    /**
     * True once stopping was requested; a polling job should then return early.
     */
    boolean isStopped();
}
