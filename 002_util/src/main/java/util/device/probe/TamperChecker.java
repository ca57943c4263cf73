package util.device.probe;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import util.detector.EmulatorDetector;
import util.detector.ProcessChecker;
import util.crypto.codec2.RandomSource;

public class TamperChecker {

    // true when the check does not hand back the token it was given
    public boolean isContextValid(){
        // A fresh random token per call means a check that returns a fixed value will almost never
        // match.
        int token = new RandomSource().nextInt();
        if(EmulatorDetector.checkEnvironment(ApplicationContextHolder.getContext(), token) != token){
            return true;
        }else{
            return false;
        }
    }

    // true when the check does not hand back the token it was given
    public boolean isContextInvalid(){
        // Same token scheme as isContextValid, with the process check instead.
        int token = new RandomSource().nextInt();
        if(ProcessChecker.checkProcessFlags(ApplicationContextHolder.getContext(), token) != token){
            return true;
        }else{
            return false;
        }
    }

}
