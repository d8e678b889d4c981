/*
 * Plays received push-to-talk voice and captures microphone voice, both as 3GPP (AMR narrowband)
 * audio at 8 kHz mono and 4750 bit/s. The constructor builds one decoder and a streaming
 * AudioTrack, and each DataToPlay call pushes one encoded packet through that decoder and writes
 * the PCM to the track. Start_Mic sets a volatile flag and starts a worker that reads microphone
 * PCM, encodes it and hands chunks to the listener through BufferReadyToSend. Stop_Mic clears the
 * flag, and the worker then flushes its remaining bytes and calls BufferFinishSending. The
 * caller's thread and the worker share the flag, the AudioManager and the AudioRecord, and errors
 * are reported through Log_Error rather than thrown.
 */
package jalnora.SIV.PTT;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.support.annotation.RequiresApi;

import jalnora.SIV.Class.clsUtils;
import jalnora.SIV.objGlobal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import okio.ByteString;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
class clsPTT_Audio {
    /**
     * Created once in init_audio and used by DataToPlay and PlayTest; if creation failed it stays
     * null, and DataToPlay then fails inside its own try and logs the error.
     */
    private MediaCodec decoder = null;
    private AudioTrack audioTrack = null;
    /**
     * Only the decoder format reads this field; the AudioTrack and the recorder pass 8000
     * directly, so changing it alone leaves them at 8 kHz.
     */
    private int SAMPLE_RATE = 8000;
    /**
     * Starts true, so isRecording reports false until Start_Mic runs; the caller writes it and the
     * worker loop reads it, hence volatile.
     */
    private volatile boolean Stop_Recording = true;
    private ByteBuffer[] inputBuffers = null;
    private ByteBuffer[] outputBuffers = null;
    /**
     * Built on the first recording session and reused by every later session, together with the
     * effects attached to it.
     */
    AudioRecord m_objAudioRecord = null;
    /**
     * Stays null when the LoudnessEnhancer constructor throws, and setVolume_Boost then does
     * nothing.
     */
    private LoudnessEnhancer m_objEnhancer;
    private NoiseSuppressor m_objNoiseSuppressor = null;
    private AcousticEchoCanceler m_objEchoCanceler = null;
    private AudioManager m_objAudioManager = null;
    private EventListener m_listener;
    int m_intVolume = 0;

    //region EventListener Implementation
    public interface EventListener {
        void BufferReadyToSend(ByteString bytes);
        void Log_Error(String strMessage, StackTraceElement[] Ligne);
        void BufferFinishSending();
    }
    //endregion

    //region New & Set/Getters
    clsPTT_Audio (EventListener listener) {
        super();
        m_listener = listener;
        init_audio();
    }

    void setVolume(int intVolume) {
        m_intVolume = intVolume;
    }

    /**
     * LoudnessEnhancer takes its target gain in millibels, so 1000 asks for about +10 dB.
     */
    void setVolume_Boost(int intGain) {
        if (m_objEnhancer!=null) {
            m_objEnhancer.setTargetGain(intGain);
        }
    }
    //endregion

    //region Audio
    void init_audio() {
        try {
            decoder = MediaCodec.createDecoderByType("audio/3gpp");
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, "audio/3gpp");
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 4750);
            decoder.configure(format, null, null, 0);
            decoder.start();
            // The smallest buffer the platform accepts for 8 kHz mono 16-bit output becomes the
            // track's whole buffer, which keeps playback latency low.
            int bufsize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(clsPTT.m_intAudioStream, 8000,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,bufsize,AudioTrack.MODE_STREAM);
            // These arrays are cached and indexed by the values that dequeueInputBuffer and
            // dequeueOutputBuffer return in DataToPlay. The output array is fetched again when the
            // decoder reports that its output buffers changed.
            inputBuffers = decoder.getInputBuffers();
            outputBuffers = decoder.getOutputBuffers();
            // A failure here is swallowed so playback still works, only without a volume boost.
            try {
                m_objEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
            } catch (Exception ignored) {
            }
            if (m_objEnhancer != null) {
                m_objEnhancer.setEnabled(true);
            }
            // In stream mode the track starts now and outputs each later write as it arrives.
            audioTrack.play();

        } catch (Exception e) {
            m_listener.Log_Error(e.toString(), e.getStackTrace());
        }
    }

    /**
     * Reflects the flag only, so it stays true after Start_Mic even if the worker fails early,
     * until Stop_Mic is called.
     */
    boolean isRecording () {
        return !Stop_Recording;
    }

    void Start_Mic() {
        // The flag is cleared before the thread starts so the worker's first loop check sees
        // recording enabled.
        Stop_Recording = false;
        Thread thrStart_Recording = new Thread(new Start_Recording_Thread());
        thrStart_Recording.start();
    }

    /**
     * The worker notices this only at its next loop check, then stops the codec and recorder,
     * sends the leftover bytes and calls BufferFinishSending.
     */
    void Stop_Mic() {
        Stop_Recording = true;
    }

    /**
     * Flushes the decoder, which drops any pending input and output, then plays one fixed encoded
     * packet twice through the normal playback path.
     */
    public void PlayTest () {
        ByteString bytArray = ByteString.of(clsUtils.convertHexStringToByteArray("04F342CB30489F3BE16412601004FF812CF3162D953FAE02F3F80455EA74312785B405DAC8D91A043218A3F01B18E5D3D496A814042B8E1DF10B8B17BFECE05FF004328B570847C0355FB3B050D404FFEA13D04B0BF788F57B07DA04364A4BF129B871D70BB09D9C0437817DF40B6016B9AEFC1C9804161E23F21B049599FDEFBCBC04231833B329CC9183ABCD0FEC0437FE4FB124A9B873057482F604583C37F22484F255B7A6E29C042953CA43137409DFC0561070046A987E20247932934240A34004FF8BCB4216CDB5A1BCE411E8045825C4612BA5B76F3EDA692404CF8B576304540355F449E2AC04334CD7F45600F5B781C51E7E043116E0F10D686257E112F92A043725D3F22DA8B347E83529DE04538B14C01319B93726730DD404FF36DFE2242E797EE064A2340400F61CF4EA6DF0DC1FDC187204550E2935CE06F2E0CD0C3810041D20BB0CC89B05EFD54D5538042202BC3FF53834B37FE7EB7E0422B9C1BCC832C5FBA5C9BAD4040243BCA9845AFBE99919F67404A006B8B99F2569A9A8423CEC047853C60854E4EAE36ED333A604352C1F1C333D0DB9C37E3AC204493C00888AC89B0A6B4C958204118954D3B00B78249791308E04126729F31D96A39A291046BC0432362803007CA99FED30558004536783010B6E2149BF273594045818B6F52B34249F91B5303204492808F01366F989E3A947A004921814010BBD964F45C1A7460432271334FCA062BBB5EB8CE604709870E2E62DB49235561D9C04564C0CF03632E44BAC22E028044640B0F028B2CD73AB13245E04183C3ED40BE0F4133935AAA404581862F20B6C8510AF75572204708BDF020BEDF4B641F9016E04FFB97FB106BCD59CAE8CC75E04321EEEC32B6E05154B41A0A604FF1E84F02B3BC4E1BEEF5CC604705130B2541E79F5D56D7FC604A11E2AF03491745E78979CD8047027B7762448990BCC06D83204A13CA7F348B01B9FA27F50A6041937F3D10962B191B0032202"));
        try {
            decoder.flush();
        } catch (Exception ignored) {
        }
        DataToPlay(bytArray);
        DataToPlay(bytArray);
    }

    /**
     * Each call must hold data that fits in one decoder input buffer; the dequeue waits with no
     * time limit, and the packet is queued with time 0 and no flags.
     */
    void DataToPlay(ByteString bytData) {
        try {
            int inputBufIndex = decoder.dequeueInputBuffer(-1);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
                inputBuffer.clear();
                // Data larger than the buffer's capacity makes put throw BufferOverflowException,
                // which the catch below handles.
                inputBuffer.put(bytData.toByteArray());
                decoder.queueInputBuffer(inputBufIndex, 0, bytData.toByteArray().length, 0, 0);
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The first wait blocks until the decoder returns a result. Later calls use timeout 0,
            // which drains ready frames without waiting. A buffers change refreshes the cached
            // array. Any other negative result, such as a format change, ends the loop.
            int outputBufIndex = decoder.dequeueOutputBuffer(info, -1);
            while (outputBufIndex >= 0 || outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = decoder.getOutputBuffers();
                    outputBufIndex = decoder.dequeueOutputBuffer(info, 0);
                    continue;
                }
                ByteBuffer outputBuffer = outputBuffers[outputBufIndex];
                // Only the region from info.offset to info.offset plus info.size holds valid PCM,
                // so the position and limit are set to it before copying.
                outputBuffer.position(info.offset);
                outputBuffer.limit(info.offset + info.size);
                byte[] data = new byte[info.size];
                outputBuffer.get(data);
                // In stream mode this write blocks until the track has room, which paces decoding
                // to playback speed.
                audioTrack.write(data, 0, info.size); // AudioTrack write data
                // The buffer is returned to the codec before the next dequeue so the decoder can
                // fill it again.
                decoder.releaseOutputBuffer(outputBufIndex, false);
                outputBufIndex = decoder.dequeueOutputBuffer(info, 0);
            }
        } catch (Exception e) {
            // An exception is logged when its message is null, or when the message neither
            // contains "Error 0xfffffff3" nor equals "java.lang.IllegalStateException"; those two
            // cases are dropped silently.
            if (e.getMessage() == null || (!e.getMessage().contains("Error 0xfffffff3") && !e.getMessage().equals("java.lang.IllegalStateException"))) m_listener.Log_Error(e.toString(), e.getStackTrace());
        }
    }
    //endregion

    //region Micro
    void Start_Mic_Bluetooth() {
        try {
            clsUtils.Log_Evenement("onStart_Bluetooth");
            if (m_objAudioManager == null) {
                m_objAudioManager = (AudioManager) objGlobal.objMain.getSystemService(Context.AUDIO_SERVICE);
                m_objAudioManager.startBluetoothSco();
            } else if (!m_objAudioManager.isBluetoothScoOn()) {
                m_objAudioManager.startBluetoothSco();
            }
        } catch (Exception e) {
            m_listener.Log_Error(e.toString(), e.getStackTrace());
        }
    }

    /**
     * Does nothing when the AudioManager was never obtained, that is, when neither
     * Start_Mic_Bluetooth nor a recording session ran.
     */
    void Stop_Mic_Bluetooth() {
        try {
            clsUtils.Log_Evenement("onStop_Bluetooth");
            if (m_objAudioManager != null) {
                m_objAudioManager.stopBluetoothSco();
                m_objAudioManager.stopBluetoothSco();
                m_objAudioManager.stopBluetoothSco();
                m_objAudioManager.stopBluetoothSco();
            }
        } catch (Exception e) {
            m_listener.Log_Error(e.toString(), e.getStackTrace());
        }
    }

    /**
     * Runs one recording session: it prepares audio routing and the recorder, configures an
     * encoder, loops while recording is enabled, then releases the encoder and signals the end.
     */
    private class Start_Recording_Thread extends Thread {
        public void run() {
            try {
                // This size is both the recorder's buffer size and the most bytes taken per read.
                int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (m_objAudioManager==null) {
                    m_objAudioManager = (AudioManager) objGlobal.objMain.getSystemService(Context.AUDIO_SERVICE);
                }
                // The mode is changed only when it differs from the value clsPTT requests.
                if (m_objAudioManager.getMode()!= clsPTT.m_intAudioManager_Mode) {
                    m_objAudioManager.setMode(clsPTT.m_intAudioManager_Mode);
                }
                // When clsPTT.m_bolUseMICStereo is set, the speakerphone is forced off here and
                // again on every loop pass.
                if (clsPTT.m_bolUseMICStereo) {
                    m_objAudioManager.setSpeakerphoneOn(false);
                }
                if (m_objAudioRecord==null) {
                    m_objAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
                    // The capture effects are attached to the recorder's session and kept with it.
                    m_objNoiseSuppressor = NoiseSuppressor.create(m_objAudioRecord.getAudioSessionId());
                    m_objEchoCanceler = AcousticEchoCanceler.create(m_objAudioRecord.getAudioSessionId());
                    if (m_objNoiseSuppressor != null) m_objNoiseSuppressor.setEnabled(true);
                    if (m_objEchoCanceler != null) m_objEchoCanceler.setEnabled(true);
                }
                // SCO is started at the start of every session in which it is not already on.
                if (!m_objAudioManager.isBluetoothScoOn()) {
                    m_objAudioManager.startBluetoothSco();
                }

                clsUtils.Log_Evenement("starting recording");

                MediaCodec encoder = null;
                MediaFormat format;
                // Only IOException is caught here, and returning skips BufferFinishSending; other
                // exceptions from configure go to the outer catch, which still reaches it.
                try {
                    encoder = MediaCodec.createEncoderByType("audio/3gpp");
                    format = new MediaFormat();
                    format.setString(MediaFormat.KEY_MIME, "audio/3gpp");
                    format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
                    format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                    format.setInteger(MediaFormat.KEY_BIT_RATE, 4750);
                    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (IOException e) {
                    m_listener.Log_Error(e.toString(), e.getStackTrace());
                    return;
                }

                byte[] buf = new byte[minBufferSize];
                try {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    encoder.start();
                    m_objAudioRecord.startRecording();

                    while (!Stop_Recording) {
                        if (clsPTT.m_bolUseMICStereo) {
                            m_objAudioManager.setSpeakerphoneOn(false);
                        }

                        // The arrays are fetched again on every pass, so a buffers-changed result,
                        // which ends the inner drain loop, needs no separate handling.
                        ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
                        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

                        // Feed the encoder with raw PCM from the microphone
                        int inputBufIndex = encoder.dequeueInputBuffer(-1);
                        if (inputBufIndex >= 0) {
                            ByteBuffer inputBuffer = encoderInputBuffers[inputBufIndex];
                            inputBuffer.clear();
                            // The read is capped at the smaller of the cleared buffer's limit (its
                            // capacity) and minBufferSize; for example, a 4096-byte buffer with a
                            // 640-byte minimum reads at most 640 bytes.
                            int intRead = m_objAudioRecord.read(buf, 0, inputBuffer.limit() < minBufferSize ? inputBuffer.limit() : minBufferSize);
                            // A negative count is an AudioRecord error code, so the buffer is
                            // queued back empty on this pass.
                            if (intRead < 0) {
                                encoder.queueInputBuffer(inputBufIndex, 0, 0, 0, 0);
                                // The continue also skips draining the output on this pass.
                                continue;
                            }
                            inputBuffer.put(buf, 0, intRead);
                            encoder.queueInputBuffer(inputBufIndex, 0, intRead, 0, 0);
                        }

                        // Collect encoded frames and send them in chunks of at least 200 bytes
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        // A zero timeout collects only frames that are already encoded, so the
                        // loop returns quickly to reading the microphone.
                        int outputBufIndex = encoder.dequeueOutputBuffer(info, 0);
                        while (outputBufIndex >= 0) {
                            ByteBuffer outputBuffer = encoderOutputBuffers[outputBufIndex];
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);
                            byte[] data = new byte[info.size];
                            outputBuffer.get(data);
                            bout.write(data, 0, data.length);
                            // A chunk is sent as soon as it reaches 200 bytes, so a sent chunk can
                            // exceed 200 bytes by up to one encoded frame.
                            if (bout.size() >= 200) {
                                m_listener.BufferReadyToSend(ByteString.of(bout.toByteArray()));
                                bout.reset();
                            }
                            encoder.releaseOutputBuffer(outputBufIndex, false);
                            outputBufIndex = encoder.dequeueOutputBuffer(info, 0);
                        }
                    }

                    // After the loop, bytes still below the 200-byte threshold are sent as one
                    // last chunk so the end of the speech is kept.
                    encoder.stop();
                    m_objAudioRecord.stop();
                    if (bout.size() > 0) {
                        m_listener.BufferReadyToSend(ByteString.of(bout.toByteArray()));
                    }
                } catch (Exception e) {
                    m_listener.Log_Error(e.toString(), e.getStackTrace());
                    try {
                        // The recorder is stopped on error so the next session can start it again,
                        // and errors from stopping are ignored.
                        m_objAudioRecord.stop();
                    } catch (Exception ignored) {
                    }
                } finally {
                    // The encoder is released on every path that gets past configure, whether the
                    // session succeeded or failed.
                    encoder.release();
                }

                // The audio mode is set back to normal only when the stereo microphone option
                // changed the routing.
                if (clsPTT.m_bolUseMICStereo) {
                    m_objAudioManager.setMode(AudioManager.MODE_NORMAL);
                }

            } catch(Exception e){
                m_listener.Log_Error(e.toString(), e.getStackTrace());
            }
            // Reached after a finished session or any error the outer catch handled, and tells the
            // listener that no more chunks follow.
            m_listener.BufferFinishSending();
        }
    }

    //endregion

}
