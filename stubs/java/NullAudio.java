// Stand-in for a sound device, for machines that have none (no /dev/snd): a Java Sound mixer
// whose one source line takes the audio and drops it, in real time. With it, the MIDI players
// that MicroEmulator makes can open a synthesizer and start; without it they fail to open.
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class NullAudio extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Null audio", "Ninjack", "drops all audio", "1") {
    };
    private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, null);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    /**
     * Ignores info and hands back a fresh mixer for any argument, where the MixerProvider contract
     * throws IllegalArgumentException for an info it does not supply.
     */
    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) proxy(Mixer.class, new Handler());
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(NullAudio.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** answers for the mixer and for its lines, by the name of the method called. */
    private static final class Handler implements InvocationHandler {
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private int bufferSize = 8192;
        private long frames;
        private boolean open, running;

        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "getMixerInfo": return INFO;
                case "getLineInfo": return LINE;
                case "getSourceLineInfo": return args == null || LINE.matches((Line.Info) args[0])
                        ? new Line.Info[] {LINE} : new Line.Info[0];
                case "getTargetLineInfo": return new Line.Info[0];
                case "isLineSupported": return LINE.matches((Line.Info) args[0]);
                case "getLine": return proxy(SourceDataLine.class, new Handler());
                case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
                case "getSourceLines": case "getTargetLines": return new Line[0];
                case "getControls": return new Control[0];
                case "isControlSupported": case "isSynchronizationSupported": return false;
                case "getControl": throw new IllegalArgumentException("no controls");
                case "open":
                    if (args != null && args.length > 0) {
                        format = (AudioFormat) args[0];
                    }
                    if (args != null && args.length > 1) {
                        bufferSize = (Integer) args[1];
                    }
                    open = true;
                    return null;
                case "close": open = running = false; return null;
                case "isOpen": return open;
                case "start": running = true; return null;
                case "stop": running = false; return null;
                case "isRunning": case "isActive": return running;
                case "getFormat": return format;
                // available always reports the whole buffer as free, unlike a real line, whose
                // figure shrinks as unplayed data fills it.
                case "getBufferSize": case "available": return bufferSize;
                case "write":
                    int length = (Integer) args[2];
                    frames += length / format.getFrameSize();
                    // Instead of buffering, each write sleeps for the data's playing time: 17640
                    // bytes at 44100 Hz with 4-byte frames is 100 ms.
                    Thread.sleep(length * 1000L / (format.getFrameSize() * (long) format.getFrameRate()));
                    return length;
                case "getFramePosition": return (int) frames;
                case "getLongFramePosition": return frames;
                case "getMicrosecondPosition": return (long) (frames * 1000000 / format.getFrameRate());
                case "getLevel": return (float) AudioSystem.NOT_SPECIFIED;
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return "NullAudio";
                default: return null; // drain, flush, listeners, synchronize
            }
        }
    }
}
