/*
 * Declares the callback interface through which a player reports status, bitrate, position,
 * timeline and asset starts, errors, closed-caption resources, HTTP responses, heartbeats and
 * device events to a delegate, together with the enums and int-constant holders used to read those
 * reports. Callback arguments are plain ints, longs, strings and byte arrays rather than the enums
 * themselves. MoveCCCommand, MoveErrors and MoveSeverities carry explicit int codes and a
 * getByValue lookup that scans values() in declaration order and returns null for an unknown code.
 * The other enums carry no explicit codes, only ordinal positions.
 */
package com.veldarel.android.helper;

public interface PlayerDelegate {

    // PlayerState
    enum ContentStatus {
        /**
         * No explicit codes, so declaration order fixes each ordinal; inserting or reordering
         * constants changes them.
         */
        APAvContentStatusNormal,
        APAvContentStatusGap,
        APAvContentStatusLateQss,
        APAvContentStatusErrorQss,
        APAvContentStatusStaleQmx,
        APAvContentStatusErrorQmx,
        APAvContentStatusEvergreen
    }

    enum Status {
        /**
         * Same as above: the ordinal follows declaration order.
         */
        APAvStatusStopped,
        APAvStatusError,
        APAvStatusComplete,
        APAvStatusLoading,
        APAvStatusWaiting,
        APAvStatusAuthorizing,
        APAvStatusBuffering,
        APAvStatusPlaying,
        APAvStatusPaused,
        APAvStatusFastForwarding,
        APAvStatusRewinding,
        APAvStatusStalled
    }

    /**
     * Classes nested in an interface are implicitly public and static, so these constants are
     * reachable without an instance.
     */
    public class MoveUserType {
        public static final int MoveUserSubscriber = 0;
        public static final int MoveUserLurker = 1;
    }

    public class MovePlayoutType {
        /**
         * Plain int codes 0 to 2, not an enum, so any int can be passed where these are expected.
         */
        public static final int MovePlayoutTypeCDN = 0;
        public static final int MovePlayoutTypeRSDVR = 1;
        public static final int MovePlayoutTypeLSDVR = 2;
    }

    public class MoveContentSource {
        /**
         * Codes run from 0 to 5 with no gaps.
         */
        public static final int MoveContentSourceLiveRW = 0;
        public static final int MoveContentSourceShared = 1;
        public static final int MoveContentSourceRec = 2;
        public static final int MoveContentSourceStartOver = 3;
        public static final int MoveContentSource24HR = 4;
        public static final int MoveContentSourcePrimeTime = 5;
    }

    /**
     * httpLoaded takes the method as an int, not as this enum.
     */
    enum HttpMethod {
        AMoveHttpDelete,
        AMoveHttpGet,
        AMoveHttpHead,
        AMoveHttpOptions,
        AMoveHttpPost,
        AMoveHttpPut,
        AMoveHttpTrace
    }

    enum MovePlayEvent {
        AMovePlayPushedToTv,
        AMovePlayPushToTvFailed,
        AMovePlayPulledFromTv,
        AMovePlayConnectedToTv,
        AMovePlayConnectionToTvFailed,
        AMovePlayDisconnectedFromTv,
        AMovePlayPushedFromTablet,
        AMovePlayPulledToTablet,
        AMovePlayConnectedToTablet,
        AMovePlayDisconnectedFromTablet,
        AMovePlayMovePlayAppData
    }

    enum MoveCCCommand {
        /**
         * Codes start at 1; 0 matches no constant.
         */
        MoveCCShowResource(1),
        MoveCCClearResource(2),
        MoveCCClearAll(3);

        private int value;

        MoveCCCommand(int value) {
            this.value = value;
        }

        /**
         * Linear scan; getByValue(0) or getByValue(4) returns null, so callers must handle null.
         */
        public static MoveCCCommand getByValue(int value) {
            for (MoveCCCommand command : values()) {
                if (command.value == value) return command;
            }
            return null;
        }
    }

    /**
     * Interface fields are implicitly public static final; this base is added to every MoveErrors
     * code, so with 0 each code equals its offset.
     */
    int MoveError_Base = 0;

    // PlayerNotificationListener
    enum MoveErrors {
        MoveError_Success(0 + MoveError_Base),
        MoveError_Internal(0 + MoveError_Base + 1),
        MoveError_External(0 + MoveError_Base + 2),
        MoveError_Init(0 + MoveError_Base + 3),
        MoveError_Network(0 + MoveError_Base + 4),
        MoveError_Server(0 + MoveError_Base + 5),
        MoveError_BadMedia(0 + MoveError_Base + 6),
        MoveError_MediaExecution(0 + MoveError_Base + 7),
        MoveError_UnauthorizedMedia(0 + MoveError_Base + 8),
        MoveError_UnsupportedMedia(0 + MoveError_Base + 9),
        MoveError_TimeRestriction(0 + MoveError_Base + 10),
        /**
         * This code and the next share 11, so getByValue(11) returns this constant, the first one
         * declared.
         */
        MoveError_DrmRegistration(0 + MoveError_Base + 11),
        MoveError_NoPlayerInstance(0 + MoveError_Base + 11),
        /**
         * Codes 12 to 14 are unassigned, so looking them up yields null.
         */
        MoveError_PENotInitialized(0 + MoveError_Base + 15),
        MoveError_PEBAD(0 + MoveError_Base + 16),
        MoveError_PEAlreadySet(0 + MoveError_Base + 17),
        MoveError_BadVideoDriver(0 + MoveError_Base + 18),
        MoveError_OldVideoDriver(0 + MoveError_Base + 19),
        MoveError_UnsupportedPlatform(0 + MoveError_Base + 20),
        MoveError_DrmDeviceRooted(0 + MoveError_Base + 21),
        MoveError_Network_NoValidIPAddress(0 + MoveError_Base + 22);

        private int value;

        MoveErrors(int value) {
            this.value = value;
        }

        /**
         * Returns the first constant in declaration order whose code matches, or null when none
         * does.
         */
        public static MoveErrors getByValue(int value) {
            for (MoveErrors errors : values()) {
                if (errors.value == value) return errors;
            }
            return null;
        }
    }

    enum MoveSeverities {
        /**
         * Codes 1 to 3; any other value looks up to null.
         */
        MoveSeverity_FATAL(1),
        MoveSeverity_NOT_FATAL(2),
        MoveSeverity_ERROR(3);

        private int value;

        MoveSeverities(int value) {
            this.value = value;
        }

        public static MoveSeverities getByValue(int value) {
            for (MoveSeverities severity : values()) {
                if (severity.value == value) return severity;
            }
            return null;
        }
    }

    void statusChanged(int status);

    void bitrateChanged(int bitrateKbps, int maxBitrateKbps, int maxUserBitrateKbps);

    void contentStatusChanged(int status);

    void currentPosition(long position);

    void mediaEnded();

    void movieReadyForDisplay();

    void streamletReady();

    /**
     * final on interface parameters does not bind implementing methods.
     */
    void thumbnailLoaded(final int errorCode, final long thumbnailID, final String url, final byte[] thumbnailData, final long positionMs);

    void movePlayersFound(String[] names);

    void timelineStarted(long durationMs, String title, String guideUrl, long containerId, long anchor, long liveDelay);

    void assetStarted(long assetId, long startTime, long stopTime, long duration, String title, String guid);

    void playerInitialized(int errorCode);

    void httpLoaded(int statusCode, String url, int ameHttpMethod, String[] headerNames, String[] headerValues, byte[] body);

    void errorOccurred(int errorCode, String errorString, int errorSeverity, int playerErrorCode, String detailMessage);

    /**
     * MoveCCCommand.getByValue maps only codes 1 to 3 to constants; any other command value looks
     * up to null.
     */
    void ccResourceDisplay(int ameCCCommand, int displayID, int x, int y, int width, int height, int bufferLen, byte[] buffer);

    void seeking(long position);

    void streamFlushed();

    void rsdvrPlaystateChanged(int playState, int playoutType);

    void heartbeatFailed(int errorCode, String errorString, String heartbeatInfo, String heartbeatResponse);

    void heartbeatStatus(int statusType, String heartbeatInfo, String heartbeatResponse, String entType, String entId);

    void movePlayEvent(int type, byte[] payload);

    void umsNotification(String message);
}
