/*
 * Applies a selected voice effect to PCM audio through native libraries. setEffect loads the
 * EffectConfig for an id, init prepares the native engine named by its type, processPcm runs each
 * buffer through that engine, and release frees it and clears the config. All four share the
 * config field, so a null config makes init, processPcm and release return without doing anything.
 * Type 1 uses JNISoundTouch and type 2 uses AudioEffect with the config's string parameters.
 */
package soundeffect;

import android.content.Context;

import com.cydelor.voice.soundutil.AudioEffect;
import com.cydelor.voice.soundutil.JNISoundTouch;

import audio.PcmConverter;

import app.log2.Logger;

import java.util.Map;

public class SoundEffectEngine {

    public EffectConfig config;
    public Context context;
    /**
     * Reset to 0 when no config matches; processPcm also branches on particular ids within each
     * type.
     */
    public int effectId = 0;

    public SoundEffectEngine(Context context){
        this.context = context;
    }

    public int getEffectId() {
        return effectId;
    }

    public void init(){
        if(config == null)
            return;
        Logger.e("SoundEffectEngine","SoundEffectEngine::init");
        if(config.getType() == 1 ){
            //speex , build in soundeffect
            JNISoundTouch.getInstance().initSpeex();
            // Sets the type 1 engine to 44100 Hz mono before the effect value and pair settings
            // are applied.
            JNISoundTouch.getInstance().setSampleRate(44100);
            JNISoundTouch.getInstance().setChannels(1);
            // A value of 0, which getFloatValue also returns on bad input, leaves the engine's
            // effect value untouched.
            if(0f != config.getFloatValue()) {
                JNISoundTouch.getInstance().setEffectValue(config.getFloatValue());
            }
            if(config.hasPairs()) {
                Map<Integer, Integer> tmp = config.getPairMap();
                for (Integer t : tmp.keySet()) {
                    JNISoundTouch.getInstance().setSetting(t, tmp.get(t));
                }
            }

        } else if (config.getType() == 2) {

            AudioEffect.initdelay();
        }



    }

    public void setEffect(int id){
        // Cleared first so a failed lookup leaves no config from an earlier effect; this method
        // does not call release on the previous engine.
        config = null;
        effectId = id;
        config = SoundEffectUtils.findEffectById(context,id);
        if(config == null){
            effectId = 0;
        }

    }

    /**
     *
     * @param in
     * @return the processed data, or the input if no effect applies or the effect output length differs
     */
    public byte[] processPcm(byte[] in){
      if(config == null)
          return in;
        if(config.getType() == 1){
            Logger.e("SoundEffectEngine","SoundEffectEngine::processAudioPCMData 1");
            //speex , build in
            // effect 6 is processed as stereo
            if (effectId == 6) {
                // Effect 6 converts mono to stereo, denoises in place and returns that without
                // going through putSamples and receiveSamples.
                short[] aShort = AudioEffect.mono2stero(PcmConverter.toShorts(in));
                JNISoundTouch.getInstance().speexDenose(aShort);
                return PcmConverter.toBytes(aShort);
            } else {
                short[] aShort = PcmConverter.toShorts(in);
                JNISoundTouch.getInstance().speexDenose(aShort);

                if(aShort != null){
                    // The denoised samples go in and whatever output is ready comes back; a
                    // different count, such as 1024 in and 512 out, returns the unprocessed input.
                    JNISoundTouch.getInstance().putSamples(aShort,aShort.length);
                    short[] receivesample = JNISoundTouch.getInstance().receiveSamples();
                    Logger.e("SoundEffectEngine", "onRecordPCM: aShort size=" + aShort.length + "receivesample size=" + receivesample.length);
                    if(receivesample.length != aShort.length){
                        return in;
                    }
                    return PcmConverter.toBytes(receivesample);
                }
            }
        } else if (config.getType() == 2) {
            Logger.e("SoundEffectEngine","SoundEffectEngine::processAudioPCMData 2");
                //sox
            String[] params = config.getStringArray();
            if (params == null || params.length == 0)
                return in;
            short[] receive = null;
            // Only ids 7, 8 and 9 have a type 2 effect here; any other id leaves receive null, so
            // the input is returned.
            switch (effectId) {
                case 9:
                    receive = AudioEffect.reverb(PcmConverter.toShorts(in),params);
                    break;
                case 7:
                case 8:
                    receive = AudioEffect.delay(PcmConverter.toShorts(in),params);
                    break;

            }

            if(receive != null){
                return PcmConverter.toBytes(receive);
            }

        }

        return in;
    }

    public void release(){
        if(config == null)
            return;
        Logger.e("SoundEffectEngine","SoundEffectEngine::release");
        if(config.getType() == 1){
            //speex , build in
            JNISoundTouch.getInstance().releaseSpeex();
        } else if (config.getType() == 2) {
            //sox
            AudioEffect.releaseSox();
        }
        config = null;
    }



}
