/*
 * Holds what the app knows about one radar module, tied for its life to the MAC given at
 * construction, for many module families at once (LD2410, LD2411, LD2412, LD2402, LD2450 / LD2451,
 * LD2417, LD2460, LD6002). Most fields are plain values: a parser sets them and the screens read
 * them. Lists and the zone map are handed out by reference, so a reader sees later changes. A few
 * methods parse hex frames here. analysisTrackingReply updates the tracking fields in place, while
 * the target-frame parsers build fresh lists of screen coordinates and store nothing. The zone
 * encoders turn boxes drawn on screen back into the module's little-endian form.
 */
package com.elvitix.hlkradartool.data;

import com.elvitix.hlkradartool.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * What is known of one module (one MAC): filled by DataAnalysisHelper from the module's replies and
 * data frames, read by the screens.
 */
public class DeviceState {
    /**
     * Set only by the constructor and there is no setter, so one object stays tied to one module.
     */
    private String strMAC;
    /**
     * Empty until a version reply is parsed; analysisTrackingReply fills it for LD2450 / LD2451
     * replies with word A001.
     */
    private String strFirmwareVer = "";

    public DeviceState(String strMAC) {
        this.strMAC = strMAC;
    }

    public String getStrMAC() {
        return strMAC;
    }

    public String getStrFirmwareVer() {
        return strFirmwareVer;
    }

    public void setStrFirmwareVer(String strFirmwareVer) {
        this.strFirmwareVer = strFirmwareVer;
    }

    // Pushed data frames (F4F3F2F1): target state (0 none, 1 motion, 2 static, 3 both, 4 ground-noise
    // check running, 5 done, 6 failed), distances in cm; in engineering mode the energy of each gate
    // and the light value.
    private boolean projectEnable = false;
    /**
     * Starts at 0, the "none" state, so a screen shown before the first data frame reports no
     * target.
     */
    private int iPushTargetState = 0;
    private int iPushSportTargetLength = 0;
    private int iPushStaticTargetLength = 0;
    private int iPushSearchLength = 0;
    private int photosensitive = 0;
    /**
     * One entry per gate in gate order, filled from engineering-mode frames; the setters replace
     * the list object rather than its contents, so a caller still holding the earlier list keeps
     * the old values.
     */
    private ArrayList<Integer> pushSportCapacityListByProject = new ArrayList<>();
    private ArrayList<Integer> pushStatiCapacityListByProject = new ArrayList<>();
    // The configuration read (reply 6101): max gates, sensitivity per gate, no-one keep time (s).
    private int iSportDoorNum = 0;
    /**
     * These counts, the keep time and both sensitivity lists stay at zero or empty until the 6101
     * reply is stored, which is what a screen reading them earlier sees.
     */
    private int iStaticDoorNum = 0;
    private int iKeepTime = 0;
    private ArrayList<Integer> sportDoorSPLList = new ArrayList<>();
    private ArrayList<Integer> staticDoorSPLList = new ArrayList<>();
    // Gate spacing (reply AB01) as sent: "0100" = 0.2 m, "0000" = 0.75 m.
    private String strDoorDPI = "";
    // Light sensor (reply AE01): mode 0 off / 1 low / 2 high, threshold 0-255, OUT level "00"/"01" ("" if not sent).
    private int photosensitiveState = 0;
    private int photosensitiveThresholdValue = 0;
    /**
     * Empty means no value has been stored yet; getFrequentHttp hands back this same string
     * unchanged.
     */
    private String frequent = "";
    // Trigger delay in seconds (reply D301).
    private double delayTime2410 = 0;
    // The module's log: switch (B801), length in bytes (B501), entries as hex (AA55).
    private boolean isrizhiopen = false;
    /**
     * A length in bytes as the module reports it, a different measure from the number of hex
     * entries held in isrizhidata.
     */
    private int isrizhilengh = 0;
    private ArrayList<String> isrizhidata = new ArrayList<>();

    public boolean isProjectEnable() {
        return projectEnable;
    }

    public void setProjectEnable(boolean projectEnable) {
        this.projectEnable = projectEnable;
    }

    public int getIPushTargetState() {
        return iPushTargetState;
    }

    public void setIPushTargetState(int iPushTargetState) {
        this.iPushTargetState = iPushTargetState;
    }

    public int getIPushSportTargetLength() {
        return iPushSportTargetLength;
    }

    public void setIPushSportTargetLength(int iPushSportTargetLength) {
        this.iPushSportTargetLength = iPushSportTargetLength;
    }

    public int getIPushStaticTargetLength() {
        return iPushStaticTargetLength;
    }

    public void setIPushStaticTargetLength(int iPushStaticTargetLength) {
        this.iPushStaticTargetLength = iPushStaticTargetLength;
    }

    public int getIPushSearchLength() {
        return iPushSearchLength;
    }

    public void setIPushSearchLength(int iPushSearchLength) {
        this.iPushSearchLength = iPushSearchLength;
    }

    public int getPhotosensitive() {
        return photosensitive;
    }

    public void setPhotosensitive(int photosensitive) {
        this.photosensitive = photosensitive;
    }

    public ArrayList<Integer> getPushSportCapacityListByProject() {
        return pushSportCapacityListByProject;
    }

    public void setPushSportCapacityListByProject(ArrayList<Integer> list) {
        this.pushSportCapacityListByProject = list;
    }

    public ArrayList<Integer> getPushStatiCapacityListByProject() {
        return pushStatiCapacityListByProject;
    }

    public void setPushStatiCapacityListByProject(ArrayList<Integer> list) {
        this.pushStatiCapacityListByProject = list;
    }

    public int getISportDoorNum() {
        return iSportDoorNum;
    }

    public void setISportDoorNum(int iSportDoorNum) {
        this.iSportDoorNum = iSportDoorNum;
    }

    public int getIStaticDoorNum() {
        return iStaticDoorNum;
    }

    public void setIStaticDoorNum(int iStaticDoorNum) {
        this.iStaticDoorNum = iStaticDoorNum;
    }

    public int getIKeepTime() {
        return iKeepTime;
    }

    public void setIKeepTime(int iKeepTime) {
        this.iKeepTime = iKeepTime;
    }

    public ArrayList<Integer> getSportDoorSPLList() {
        return sportDoorSPLList;
    }

    public void setSportDoorSPLList(ArrayList<Integer> list) {
        this.sportDoorSPLList = list;
    }

    public ArrayList<Integer> getStaticDoorSPLList() {
        return staticDoorSPLList;
    }

    public void setStaticDoorSPLList(ArrayList<Integer> list) {
        this.staticDoorSPLList = list;
    }

    public String getStrDoorDPI() {
        return strDoorDPI;
    }

    public void setStrDoorDPI(String strDoorDPI) {
        this.strDoorDPI = strDoorDPI;
    }

    public int getPhotosensitiveState() {
        return photosensitiveState;
    }

    public void setPhotosensitiveState(int photosensitiveState) {
        this.photosensitiveState = photosensitiveState;
    }

    public int getPhotosensitiveThresholdValue() {
        return photosensitiveThresholdValue;
    }

    public void setPhotosensitiveThresholdValue(int photosensitiveThresholdValue) {
        this.photosensitiveThresholdValue = photosensitiveThresholdValue;
    }

    public String getFrequent() {
        return frequent;
    }

    public void setFrequent(String frequent) {
        this.frequent = frequent;
    }

    public double getDelayTime2410() {
        return delayTime2410;
    }

    public void setDelayTime2410(double delayTime2410) {
        this.delayTime2410 = delayTime2410;
    }

    public boolean getIsrizhiopen() {
        return isrizhiopen;
    }

    public void setIsrizhiopen(boolean isrizhiopen) {
        this.isrizhiopen = isrizhiopen;
    }

    public int getIsrizhilengh() {
        return isrizhilengh;
    }

    public void setIsrizhilengh(int isrizhilengh) {
        this.isrizhilengh = isrizhilengh;
    }

    public ArrayList<String> getIsrizhidata() {
        return isrizhidata;
    }

    public void setIsrizhidata(ArrayList<String> isrizhidata) {
        this.isrizhidata = isrizhidata;
    }

    // LD2412: gate size in metres (reply 1101), OUT pin level when someone is there ("01" low, reply 1201),
    // light value (engineering data frame).
    private double distanceDoor = 0.75;
    /**
     * Defaults to "00" until reply 1201 says otherwise, just as distanceDoor starts at 0.75 m
     * before reply 1101.
     */
    private String existsPersonConfig = "00";
    private int LPValue;
    // LD2411-S: the pushed distance (cm) and target type (0 none, 1 moving, 2 static); the motion and
    // micro-motion ranges (cm), replies 7301 / 6101.
    private int distance2411s;
    private int type2411s;
    /**
     * All four stay 0 until replies 7301 / 6101 are stored, so a range of 0..0 is what a screen
     * sees before then.
     */
    private int minRangeMotion, maxRangeMotion, minTinyMotion, maxTinyMotion;
    // LD2411: the lower and upper threshold (reply C501), the result of setting them (C401), and the
    // direction the module last reported (true = moving away).
    private int lowerLimit, upperLimit;
    private boolean thresholdState;
    private boolean initiativeThresholdState;

    public double getDistanceDoor() {
        return distanceDoor;
    }

    public void setDistanceDoor(double distanceDoor) {
        this.distanceDoor = distanceDoor;
    }

    public String getExistsPersonConfig() {
        return existsPersonConfig;
    }

    public void setExistsPersonConfig(String existsPersonConfig) {
        this.existsPersonConfig = existsPersonConfig;
    }

    public int getLPValue() {
        return LPValue;
    }

    public void setLPValue(int LPValue) {
        this.LPValue = LPValue;
    }

    public int getDistance2411s() {
        return distance2411s;
    }

    public void setDistance2411s(int distance2411s) {
        this.distance2411s = distance2411s;
    }

    public int getType2411s() {
        return type2411s;
    }

    public void setType2411s(int type2411s) {
        this.type2411s = type2411s;
    }

    public int getMinRangeMotion() {
        return minRangeMotion;
    }

    public void setMinRangeMotion(int minRangeMotion) {
        this.minRangeMotion = minRangeMotion;
    }

    public int getMaxRangeMotion() {
        return maxRangeMotion;
    }

    public void setMaxRangeMotion(int maxRangeMotion) {
        this.maxRangeMotion = maxRangeMotion;
    }

    public int getMinTinyMotion() {
        return minTinyMotion;
    }

    public void setMinTinyMotion(int minTinyMotion) {
        this.minTinyMotion = minTinyMotion;
    }

    public int getMaxTinyMotion() {
        return maxTinyMotion;
    }

    public void setMaxTinyMotion(int maxTinyMotion) {
        this.maxTinyMotion = maxTinyMotion;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public boolean getThresholdState() {
        return thresholdState;
    }

    public void setThresholdState(boolean thresholdState) {
        this.thresholdState = thresholdState;
    }

    public boolean getInitiativeThresholdState() {
        return initiativeThresholdState;
    }

    public void setInitiativeThresholdState(boolean initiativeThresholdState) {
        this.initiativeThresholdState = initiativeThresholdState;
    }

    /** LD2450 / LD2451: tracking several targets (reply 9101, acks 8001 / 9001). */
    private boolean isMultipleTarget;
    /** LD2450 / LD2451: zone filter mode from reply C101: 0 = none, 1 = only inside the zones, 2 = not inside them. */
    private int filtrationMode;
    /** LD2450 / LD2451: the zones 1..3 from reply C101, each {x1, y1, x2, y2} in mm; {0, 0, 0, 0} = not set. */
    private java.util.Map<Integer, int[]> coordinateFiltrationMap = new java.util.HashMap<>();
    /** LD2450A thresholds from its B001 frames (one byte each). */
    private int waveDistance2450A, waveSpeed2450A, angularRange2450A;

    /**
     * There is no setter: the field is private and only analysisTrackingReply changes it, from
     * reply 9101 or from an 8001 / 9001 acknowledgement.
     */
    public boolean isMultipleTarget() {
        return isMultipleTarget;
    }

    /**
     * Also changed only by analysisTrackingReply, from the first data word of a C101 reply; it is
     * 0 until one arrives.
     */
    public int getFiltrationMode() {
        return filtrationMode;
    }

    /**
     * This is the live map, not a copy. It is empty until a C101 reply is parsed, then holds keys
     * 1, 2 and 3, and each later C101 reply replaces all three arrays.
     */
    public java.util.Map<Integer, int[]> getCoordinateFiltrationMap() {
        return coordinateFiltrationMap;
    }

    public int getWaveDistance2450A() {
        return waveDistance2450A;
    }

    public void setWaveDistance2450A(int waveDistance2450A) {
        this.waveDistance2450A = waveDistance2450A;
    }

    public int getWaveSpeed2450A() {
        return waveSpeed2450A;
    }

    public void setWaveSpeed2450A(int waveSpeed2450A) {
        this.waveSpeed2450A = waveSpeed2450A;
    }

    public int getAngularRange2450A() {
        return angularRange2450A;
    }

    public void setAngularRange2450A(int angularRange2450A) {
        this.angularRange2450A = angularRange2450A;
    }

    /**
     * Keeps what an LD2450 / LD2451 reply (FDFCFBFA, length, word, status, data, 04030201) says:
     * A001 firmware version, C101 zone filter, 9101 tracking mode, and the 8001 / 9001 mode set.
     */
    public void analysisTrackingReply(String frame) {
        // The command word follows the 4-byte header and 2-byte length, at characters 12..15. The
        // frame must hold at least 16 characters or substring throws, and it must be upper-case
        // hex because the words below are compared exactly.
        String word = frame.substring(12, 16);
        // Status 0000 at characters 16..19 means the module accepted the command. Any other
        // status, or a frame too short to hold one, leaves every field unchanged.
        if (!frame.startsWith("0000", 16)) {
            return;
        }
        // 44 characters covers the data up to the end of the minor version (36) plus the
        // 8-character 04030201 tail.
        if (word.equals("A001") && frame.length() >= 44) {
            // firmware type (2 bytes), major version (2 bytes), minor version (4 bytes), little-endian
            String major = frame.substring(26, 28) + frame.substring(24, 26);
            // The two major bytes are swapped into reading order, and only the first is turned
            // into a decimal number; the second is kept as its two hex characters. Example: bytes
            // 02 01 give major "0102" and the text "V1.02.", followed by the minor version after
            // Utils.reversalHex.
            strFirmwareVer = "V" + Integer.parseInt(major.substring(0, 2), 16) + "." + major.substring(2)
                    + "." + Utils.reversalHex(frame.substring(28, 36));
        } else if (word.equals("C101") && frame.length() >= 80) {
            // The mode is a little-endian word at characters 20..23, so "0100" gives 1. The
            // 80-character minimum is 24, plus three 16-character zones, plus the 8-character
            // tail.
            filtrationMode = Integer.parseInt(frame.substring(22, 24) + frame.substring(20, 22), 16);
            for (int i = 0; i < 3; i++) {
                // Zone i+1 starts at 24 + 16·i, giving characters 24..39, 40..55 and 56..71; each
                // put replaces the array stored for that key.
                coordinateFiltrationMap.put(i + 1, getCoordinateFiltration(frame.substring(24 + 16 * i, 40 + 16 * i)));
            }
        } else if (word.equals("9101") && frame.length() >= 32) {
            // The mode word is little-endian, so "0200" is 2, multi-target tracking, and any other
            // value such as "0100" sets single-target tracking. The minimum of 32 is 24 plus the
            // 8-character tail.
            isMultipleTarget = frame.substring(20, 24).equals("0200");
        } else if (word.equals("8001") || word.equals("9001")) {
            // These acknowledgements carry no data, so the word alone decides: 8001 turns
            // multi-target tracking on and 9001 turns it off. Both are applied only after the
            // status check above passed.
            isMultipleTarget = word.equals("8001");
        }
    }

    /** One zone as the module writes it: x1, y1, x2, y2, each a signed 16-bit little-endian mm value. */
    public int[] getCoordinateFiltration(String hex) {
        int[] values = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each group of four characters is a little-endian 16-bit value: its bytes are
            // swapped, parsed, then cast to short to restore the sign. Example: "18FC" becomes
            // "FC18" = 64536, and the cast gives -1000 mm. The input must hold at least 16
            // characters.
            values[i] = (short) Integer.parseInt(hex.substring(4 * i + 2, 4 * i + 4) + hex.substring(4 * i, 4 * i + 2), 16);
        }
        return values;
    }

    /**
     * A zone box drawn on the field, peak = {left, top, right, bottom} in px, in the module's form
     * (see getCoordinateFiltration): x is taken from the field's centre (origin), y from its top,
     * ratio mm per px.
     */
    public String getSingleCoordinateFiltrationStringToView(int[] peak, double ratio, int origin) {
        // Only x is shifted by origin, so x is signed about the field's centre while y counts down
        // from the top; the int cast cuts toward zero. Example: left 300 px, origin 500 and ratio
        // 10 give -2000 mm.
        int[] mm = {(int) ((peak[0] - origin) * ratio), (int) (peak[1] * ratio), (int) ((peak[2] - origin) * ratio), (int) (peak[3] * ratio)};
        StringBuilder sb = new StringBuilder();
        for (int v : mm) {
            // Masking with 0xFFFF writes a negative value in two's complement, so -2000 becomes
            // "F830". Only the low 16 bits are kept, so a value must lie in -32768..32767 to read
            // back the same.
            String h = String.format("%04X", v & 0xFFFF);
            // The low byte is written first, the order getCoordinateFiltration reads, so "F830" is
            // appended as "30F8"; four values give 16 characters.
            sb.append(h.substring(2)).append(h, 0, 2);
        }
        return sb.toString();
    }

    /** The 16 hex characters of one zone in the C2 frame. */
    public String getSingleCoordinateFiltrationStringToModule(int[] peak, double ratio, int origin) {
        // The module form and the view form use one encoding, so this returns the view string, and
        // a change to one changes both.
        return getSingleCoordinateFiltrationStringToView(peak, ratio, origin);
    }

    /**
     * LD2450 target frame (AAFF0300, three targets of 8 bytes, 55CC): for each target found (key
     * 1..3) its distance in m, angle in degrees, speed in m/s, then x (from origin) and y in px at
     * scale mm per px. The coordinates are read by DataAnalysisDemo.
     */
    public java.util.Map<Integer, java.util.List<Double>> analysisAreaCoordinate(double scale, int origin, String hex) {
        java.util.Map<Integer, java.util.List<Double>> targets = new java.util.HashMap<>();
        // DataAnalysisDemo supplies the target slots found in hex with their real distance, angle
        // and coordinates; this method adds the speed itself and scales x and y.
        java.util.Map<Integer, com.elvitix.hlkradartool.util.DataAnalysisDemo.TagInfoBean> points =
                new com.elvitix.hlkradartool.util.DataAnalysisDemo().analysisAreaCoordinate(hex);
        for (java.util.Map.Entry<Integer, com.elvitix.hlkradartool.util.DataAnalysisDemo.TagInfoBean> e : points.entrySet()) {
            // the speed (bytes 5-6 of the target) has the same sign rule as x and y: top bit set = positive
            int at = 8 + 16 * (e.getKey() - 1) + 8;
            int raw = Integer.parseInt(hex.substring(at + 2, at + 4) + hex.substring(at, at + 2), 16);
            // Example: "1080" reads as 0x8010 with the top bit set, giving +16; "0A00" reads as
            // 0x000A with it clear, giving -10. Dividing by 100 below gives 0.16 and -0.1.
            double speed = (raw & 0x8000) != 0 ? raw - 0x8000 : -raw;
            com.elvitix.hlkradartool.util.DataAnalysisDemo.TagInfoBean p = e.getValue();
            // x and y are divided by scale, in mm per px, to give px, and origin takes no part
            // here. The list is fixed-size, as Arrays.asList makes it, in the order distance,
            // angle, speed, x, y.
            targets.put(e.getKey(), java.util.Arrays.asList(p.getAreaCoordinateReal(), p.getAreaAngleReal(), speed / 100,
                    p.getAreaCoordinateXReal() / scale, p.getAreaCoordinateYReal() / scale));
        }
        return targets;
    }

    /**
     * LD2417 target frame: AAAA, the number of targets (1 byte), for each target its number
     * (1 byte), lane (1 byte, 1 = left, 2 = right), distance (2 bytes, 0.01 m) and speed (2 bytes,
     * signed, 0.01 km/h), little-endian, then 5555. The field spans 100 m over height px, the radar
     * at the top centre (origin); each lane is drawn width / 8 px beside the centre. mmPerPixel (the
     * LD2450 field's scale) is not used for this field.
     */
    public java.util.List<MubiaoInfo> analysisAreaCoordinate2417new(double mmPerPixel, int origin, String hex, double width, double height) {
        java.util.List<MubiaoInfo> list = new java.util.ArrayList<>();
        // The count byte follows the 4-character AAAA head; a count larger than the targets
        // actually present is cut short by the loop's length check.
        int count = Integer.parseInt(hex.substring(4, 6), 16);
        // The loop stops at the count, or when the next 12-character target would reach into the
        // 4-character 5555 tail. Example: count 2 in a 34-character frame gives 18 <= 30 and 30 <=
        // 30, so both targets are read.
        for (int i = 0; i < count && 6 + 12 * (i + 1) <= hex.length() - 4; i++) {
            String t = hex.substring(6 + 12 * i, 18 + 12 * i);
            int lane = Integer.parseInt(t.substring(2, 4), 16);
            // The distance is little-endian in hundredths of a metre: "E803" is 0x03E8 = 1000, so
            // 10.0 m.
            double distance = Integer.parseInt(t.substring(6, 8) + t.substring(4, 6), 16) / 100.0;
            // The short cast keeps the sign: "38FF" is 0xFF38 = -200, so -2.0 km/h.
            double speed = (short) Integer.parseInt(t.substring(10, 12) + t.substring(8, 10), 16) / 100.0;
            // Lane 1 is drawn width / 8 left of the centre, and every other lane value, not only
            // 2, goes to the right.
            double x = origin + (lane == 1 ? -width / 8 : width / 8);
            // The target number is taken from the frame. y is distance / 100 of height, so 10 m on
            // an 800 px field is 80 px down. The fourth argument is 0 here, where the LD2451
            // parser passes the angle.
            list.add(new MubiaoInfo(Integer.parseInt(t.substring(0, 2), 16), distance, speed, 0, lane, x, distance / 100 * height));
        }
        return list;
    }

    /**
     * LD2451 data frame (F4F3F2F1, length, payload, F8F7F6F5); the payload is the number of targets,
     * the alarm byte, then 5 bytes a target: angle + 0x80 (degrees), distance (m), direction
     * (1 = coming nearer, 0 = going away), speed (km/h), signal-to-noise ratio. The field spans
     * 100 m over height px, the radar at the top centre (origin); markers stay within the screen
     * width. scale (the LD2450 field's mm per px) is not used for this field.
     */
    public java.util.ArrayList<MubiaoInfo> analysisAreaCoordinate2451new(double scale, int origin, String hex, double screenWidth, int height) {
        java.util.ArrayList<MubiaoInfo> list = new java.util.ArrayList<>();
        // The count sits after the 8-character head and 4-character length, at characters 12..13;
        // the alarm byte at 14..15 is skipped.
        int count = Integer.parseInt(hex.substring(12, 14), 16);
        // Targets are 10 characters each from character 16, and the loop stops before one would
        // reach into the 8-character F8F7F6F5 tail.
        for (int i = 0; i < count && 16 + 10 * (i + 1) <= hex.length() - 8; i++) {
            String t = hex.substring(16 + 10 * i, 26 + 10 * i);
            // The angle byte is offset by 0x80, so 0x8A is +10 degrees and 0x76 is -10.
            int angle = Integer.parseInt(t.substring(0, 2), 16) - 0x80;
            int distance = Integer.parseInt(t.substring(2, 4), 16);
            double a = Math.toRadians(angle);
            // Polar to screen: d·sin(angle) across and d·cos(angle) down, each scaled by height /
            // 100 px per metre. Example: 20 m at 30 degrees with height 1000 gives x = origin +
            // 100 and y ≈ 173.
            double x = origin + distance * Math.sin(a) * height / 100;
            // Targets are numbered by their place in the frame, from 1 upward. The speed is the
            // target's fourth byte; the direction and signal-to-noise bytes are not read. Only x
            // is clamped to the screen, y is not.
            list.add(new MubiaoInfo(i + 1, distance, Integer.parseInt(t.substring(6, 8), 16), angle, 0,
                    Math.max(0, Math.min(screenWidth, x)), distance * Math.cos(a) * height / 100));
        }
        return list;
    }

    /** The frames of a command chain, sent one per reply; configCmdTypeList2402 says what each one reads or writes. */
    private java.util.ArrayList<String> configCmdList2402 = new java.util.ArrayList<>();
    private java.util.ArrayList<String> configCmdTypeList2402 = new java.util.ArrayList<>();
    /** The frame of configCmdList2402 in flight. */
    private int configIndex;
    /** Gate thresholds (dB) read back by type: motion, static, and both in the order read (allSensorParameters). */
    private java.util.ArrayList<Double> getSportDistanceDoorList2402 = new java.util.ArrayList<>();
    private java.util.ArrayList<Double> getStaticDistanceDoorList2402 = new java.util.ArrayList<>();
    private java.util.ArrayList<Double> getCountDistanceDoorList2402 = new java.util.ArrayList<>();
    /** Metres. */
    private double maxDistance2402;
    /** Seconds. */
    private int targetDelayTime2402;
    /** 0 no one, 1 moving, 2 still. */
    private int hadBody2402;
    /** Metres. */
    private double bodyDistance2402;
    /** Light values of the data frames, oldest first. */
    private java.util.ArrayList<Integer> photosensitiveList2402 = new java.util.ArrayList<>();
    /** Baud rate as the module reports it, an index of R.array.botelv_res. */
    private int baud2410D_B;
    /** Sensitivity level 1..5. */
    private int sensitivity2410D_B;

    /**
     * The list getters here and below hand out the fields themselves, so anything changed through
     * them is seen by every reader of this object.
     */
    public java.util.ArrayList<String> getConfigCmdList2402() {
        return configCmdList2402;
    }

    public void setConfigCmdList2402(java.util.ArrayList<String> configCmdList2402) {
        this.configCmdList2402 = configCmdList2402;
    }

    public java.util.ArrayList<String> getConfigCmdTypeList2402() {
        return configCmdTypeList2402;
    }

    public void setConfigCmdTypeList2402(java.util.ArrayList<String> configCmdTypeList2402) {
        this.configCmdTypeList2402 = configCmdTypeList2402;
    }

    public int getConfigIndex() {
        return configIndex;
    }

    public void setConfigIndex(int configIndex) {
        this.configIndex = configIndex;
    }

    /**
     * These three read-back lists have no setter, so the only way to fill or clear them is through
     * the returned list.
     */
    public java.util.ArrayList<Double> getGetSportDistanceDoorList2402() {
        return getSportDistanceDoorList2402;
    }

    public java.util.ArrayList<Double> getGetStaticDistanceDoorList2402() {
        return getStaticDistanceDoorList2402;
    }

    public java.util.ArrayList<Double> getGetCountDistanceDoorList2402() {
        return getCountDistanceDoorList2402;
    }

    public double getMaxDistance2402() {
        return maxDistance2402;
    }

    public void setMaxDistance2402(double maxDistance2402) {
        this.maxDistance2402 = maxDistance2402;
    }

    public int getTargetDelayTime2402() {
        return targetDelayTime2402;
    }

    public void setTargetDelayTime2402(int targetDelayTime2402) {
        this.targetDelayTime2402 = targetDelayTime2402;
    }

    public int getHadBody2402() {
        return hadBody2402;
    }

    public void setHadBody2402(int hadBody2402) {
        this.hadBody2402 = hadBody2402;
    }

    public double getBodyDistance2402() {
        return bodyDistance2402;
    }

    public void setBodyDistance2402(double bodyDistance2402) {
        this.bodyDistance2402 = bodyDistance2402;
    }

    /**
     * This list has no setter either; its contents change only through the returned reference.
     */
    public java.util.ArrayList<Integer> getPhotosensitiveList2402() {
        return photosensitiveList2402;
    }

    public int getBaud2410D_B() {
        return baud2410D_B;
    }

    public void setBaud2410D_B(int baud2410D_B) {
        this.baud2410D_B = baud2410D_B;
    }

    public int getSensitivity2410D_B() {
        return sensitivity2410D_B;
    }

    public void setSensitivity2410D_B(int sensitivity2410D_B) {
        this.sensitivity2410D_B = sensitivity2410D_B;
    }

    /** A target the module tracks, in metres from the module: x to the right, y ahead (LD2460, LD6002). */
    public static class TargetLocateBean {
        private final float x;
        private final float y;

        public TargetLocateBean(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /** One LD6002 area, in metres. */
    public static class AreaCoordinateBean {
        private final float xMin;
        private final float xMax;
        private final float yMin;
        private final float yMax;

        public AreaCoordinateBean(float xMin, float xMax, float yMin, float yMax) {
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        public float getXMin() {
            return xMin;
        }

        public float getXMax() {
            return xMax;
        }

        public float getYMin() {
            return yMin;
        }

        public float getYMax() {
            return yMax;
        }
    }

    private java.util.List<TargetLocateBean> targetLocateList = new java.util.ArrayList<>();
    private String firmwareVersion = "";
    private String projectName = "";
    private int delayTime;
    private int lowPowerMode;
    private int sleepTime;
    private int detectionSensitivityState;
    private int triggerSpeed;
    private int installation;
    private java.util.List<AreaCoordinateBean> monitoringAreaList = new java.util.ArrayList<>();
    private java.util.List<AreaCoordinateBean> interferenceAreaList = new java.util.ArrayList<>();
    private java.util.List<Boolean> hasBodyList = new java.util.ArrayList<>();

    /**
     * Derived from the list's size rather than stored, so it always matches targetLocateList.
     */
    public int getTargetNum() {
        return targetLocateList.size();
    }

    public java.util.List<TargetLocateBean> getTargetLocateList() {
        return targetLocateList;
    }

    /**
     * Replaces the list object, and getTargetNum follows whichever list was set last.
     */
    public void setTargetLocateList(java.util.List<TargetLocateBean> targetLocateList) {
        this.targetLocateList = targetLocateList;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getLowPowerMode() {
        return lowPowerMode;
    }

    public void setLowPowerMode(int lowPowerMode) {
        this.lowPowerMode = lowPowerMode;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getDetectionSensitivityState() {
        return detectionSensitivityState;
    }

    public void setDetectionSensitivityState(int detectionSensitivityState) {
        this.detectionSensitivityState = detectionSensitivityState;
    }

    public int getTriggerSpeed() {
        return triggerSpeed;
    }

    public void setTriggerSpeed(int triggerSpeed) {
        this.triggerSpeed = triggerSpeed;
    }

    public int getInstallation() {
        return installation;
    }

    public void setInstallation(int installation) {
        this.installation = installation;
    }

    public java.util.List<AreaCoordinateBean> getMonitoringAreaList() {
        return monitoringAreaList;
    }

    public void setMonitoringAreaList(java.util.List<AreaCoordinateBean> monitoringAreaList) {
        this.monitoringAreaList = monitoringAreaList;
    }

    public java.util.List<AreaCoordinateBean> getInterferenceAreaList() {
        return interferenceAreaList;
    }

    public void setInterferenceAreaList(java.util.List<AreaCoordinateBean> interferenceAreaList) {
        this.interferenceAreaList = interferenceAreaList;
    }

    public java.util.List<Boolean> getHasBodyList() {
        return hasBodyList;
    }

    public void setHasBodyList(java.util.List<Boolean> hasBodyList) {
        this.hasBodyList = hasBodyList;
    }

    // The LD2410 values the module-info upload sends (HttpVolume.uploadModuleInfo).
    /** The gate spacing, as uploaded. */
    public String getStrDoorDPIHttp() {
        // Returns the same text as getStrDoorDPI, for example "0100" for 0.2 m gates.
        return strDoorDPI;
    }

    /** The light-sensor mode, as uploaded. */
    public String getPhotosensitiveStateHttp() {
        // The mode becomes its decimal text, so 2 gives "2".
        return String.valueOf(photosensitiveState);
    }

    /** The parameter level, as uploaded. */
    public String getFrequentHttp() {
        return frequent;
    }
}
