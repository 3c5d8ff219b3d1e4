package app.error;

/**
 * Texts for the error codes of PidData replies and server calls; an unlisted code (a device code
 * passed through) gets a generic text with its number.
 */
public class ErrorCodes {
    public static String describe(int code) {
        switch (code) {
            case 100:
                return "Invalid or missing PID options";
            case 110:
                return "Invalid finger type (fType)";
            case 120:
                return "Invalid finger count (fCount)";
            case 150:
                return "Invalid PID version (pidVer)";
            case 160:
                return "Invalid timeout";
            case 170:
                return "Invalid finger position (posh)";
            case 180:
                return "Invalid photo count (pCount)";
            case 190:
                return "Invalid PID format";
            case 220:
                return "Invalid photo type (pType)";
            case 230:
                return "Photo count (pCount) is not a number";
            case 270:
                return "Environment does not match the device's environment";
            case 700:
                return "Capture timed out";
            case 710:
                return "Scanner is in use by another capture";
            case 720:
                return "Device not ready or not registered";
            case 730:
                return "Capture failed";
            case 731:
                return "Device error";
            case 740:
                return "Device needs re-initialisation";
            case 760:
                return "Iris capture is not supported";
            case 780:
                return "RD service update required";
            case 790:
                return "Rooted handset is not supported";
            case 820:
                return "No internet connection";
            case 999:
                return "Internal error";
            case -1322:
                return "Licence key does not match";
            default:
                return "Error code " + code;
        }
    }
}
