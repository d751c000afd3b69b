/*
 * Wires the recording side onto the example beans of OrderConfig, whose auto-proxying applies
 * RecordAspect to them.
 */
package se.prilavia.callcatcher.example;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import se.prilavia.callcatcher.CallRecorder;
import se.prilavia.callcatcher.RecordingQueuer;
import se.prilavia.callcatcher.RecordingSaver;
import se.prilavia.callcatcher.XStreamRecordingPacker;

/**
 * Records the application's calls: CallRecorder -> RecordingQueuer -> XStreamRecordingPacker -> the
 * RecordingSaver that OrderApp registers.
 */
@Configuration
@Import(OrderConfig.class)
public class RecordConfig {

    /**
     * The aspect only forwards to the recorder, so both advices share this CallRecorder and its
     * per-thread chain.
     */
    @Bean
    public RecordAspect recordAspect(CallRecorder callRecorder) {
        return new RecordAspect(callRecorder);
    }

    @Bean
    public CallRecorder callRecorder(RecordingQueuer recordingQueuer) {
        CallRecorder callRecorder = new CallRecorder();
        callRecorder.setRecordingQueuer(recordingQueuer);
        return callRecorder;
    }

    /**
     * When the queue of 100 is full, CallRecorder drops the new chain with a warning instead of
     * waiting.
     */
    @Bean
    public RecordingQueuer recordingQueuer(XStreamRecordingPacker recordingPacker) {
        RecordingQueuer recordingQueuer = new RecordingQueuer();
        recordingQueuer.setQueueLength(100);
        recordingQueuer.setRecordingPacker(recordingPacker);
        return recordingQueuer;
    }

    /**
     * No RecordingSaver is defined here, so one must be registered before refresh, as
     * OrderApp.recordingContext does with its FileRecordingSaver.
     */
    @Bean
    public XStreamRecordingPacker recordingPacker(RecordingSaver recordingSaver) {
        XStreamRecordingPacker recordingPacker = new XStreamRecordingPacker();
        recordingPacker.setRecordingSaver(recordingSaver);
        return recordingPacker;
    }
}
