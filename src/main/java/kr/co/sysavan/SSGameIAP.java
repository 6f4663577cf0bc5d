/*
 * Holds the Google public key for in-app purchases; createForGoogle is the only way to make a
 * Config.
 */
package kr.co.sysavan;

/**
 * The in-app purchase settings that Constants gives the older BaseGameActivity.
 */
public class SSGameIAP {
    public static class Config {
        public final String googlePublicKey;

        private Config(String googlePublicKey) {
            this.googlePublicKey = googlePublicKey;
        }

        public static Config createForGoogle(String googlePublicKey) {
            return new Config(googlePublicKey);
        }
    }
}
