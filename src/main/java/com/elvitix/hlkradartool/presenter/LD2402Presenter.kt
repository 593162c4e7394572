/*
 * Builds command frames as hex strings and queues them on the current device's DeviceState,
 * alongside chart models, saved templates and a text log. Each setter, init and template method
 * reaches the DeviceState through getDeviceStateByMAC using strNowDevMac. Each one clears or
 * replaces its config command list, often fills a parallel list of type tags taken from
 * DataAnalysisHelper, and resets the config index to 0. Most frames share one layout: a fixed
 * leading constant, a length field, a payload and a fixed trailing constant. Templates are stored
 * as one Gson JSON string under a single shared-preferences key.
 */
package com.elvitix.hlkradartool.presenter

import android.util.Log
import com.google.gson.Gson
import com.elvitix.hlkradartool.activity.DemoApplication
import com.elvitix.hlkradartool.curve.AAChartModel
import com.elvitix.hlkradartool.curve.AAOptionsModel.AADataElement
import com.elvitix.hlkradartool.curve.BasicChartComposer
import com.elvitix.hlkradartool.data.CreateControlData
import com.elvitix.hlkradartool.data.DataAnalysisHelper
import com.elvitix.hlkradartool.data.DeviceState
import com.elvitix.hlkradartool.data.Template2402Bean
import com.elvitix.hlkradartool.data.Template2402ListBean
import com.elvitix.hlkradartool.util.Utils
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToInt

class LD2402Presenter {
    private val TAG = "LD2402Presenter"
    private val ld2402TemplateSaveName = "ld2402TemplateSaveName"

    /**
     * Selects which DeviceState every later call reads and changes, so it must be set before any
     * setter, init or template method runs.
     */
    var strNowDevMac = ""
    val gson = Gson()
    companion object {
        private var deviceStateHashMap = HashMap<String, DeviceState>()
        private lateinit var presenter: LD2402Presenter
        // Creates the shared presenter only on the first call; later calls return the same object.
        // Several methods read this companion presenter rather than this, so they throw
        // UninitializedPropertyAccessException unless getInstance has run at least once.
        fun getInstance() : LD2402Presenter{
            if (!(Companion::presenter.isInitialized)) {
                presenter = LD2402Presenter()
                deviceStateHashMap.clear()
            }
            return presenter
        }
    }

    /**
     * Looks the state up anew on every call, so changing strNowDevMac redirects all later calls to
     * another device's state.
     */
    fun getDeviceStateByMAC(): DeviceState {
        return getHelp().getDeviceStateByMAC(strNowDevMac)
    }

    /**
     * Fetched through DataAnalysisHelper.getInstance with the application object on every call;
     * its getters supply the type tags compared and queued below.
     */
    fun getHelp():DataAnalysisHelper{
        return DataAnalysisHelper.getInstance(DemoApplication.getInstance())
    }
    /**
     * 画跟随曲线
     */
    fun configureAAChartSingleModel(list1: ArrayList<Double>,title1:String): AAChartModel {
        // The chart type string is passed to the composer and also set again on the returned
        // model.
        return BasicChartComposer.configureLineChartAndSplineChartStyleSingleGenericParam(
            "spline",
            list1,title1
        )
            .apply { chartType = "spline" }
    }

    /**
     * 画对比曲线
     */
    fun configureAAChartDoubleModel(list1: ArrayList<Double>,list2: ArrayList<Double>,title1:String,title2:String): AAChartModel {
        return BasicChartComposer.configureLineChartAndSplineChartStyleDoubleGenericParam(
            "spline",
            list1,list2,title1,title2
        )
            .apply { chartType = "spline" }
    }

    /**
     * 画对比曲线
     */
    fun configureAAChartDoubleModel(list1: ArrayList<Double>,list2: ArrayList<Double>,title1:String,title2:String,color1:String,color2:String): AAChartModel {
        // Same as the four-argument overload, with color1 and color2 passed through for the two
        // series.
        return BasicChartComposer.configureLineChartAndSplineChartStyleDoubleGenericParam(
            "spline",
            list1,list2,title1,title2,color1, color2
        )
            .apply { chartType = "spline" }
    }


    /**
     * Produces one element per entry, in order; an empty list gives an empty array.
     */
    fun configureSeriesDataArray(target: ArrayList<Double>): Array<AADataElement> {
        // Each Double becomes a Float by parsing its string form, so 1.5 becomes 1.5f.
        return Array(target.size) { i ->
            AADataElement()
                .y(target[i].toString().toFloat())
        }
    }


    /**
     * Scales the value by 10 and truncates it, so 5.5 becomes 55 and is formatted as 00000037
     * before Utils.reversalHex. Here the length field is a fixed literal, not computed as in
     * setTargetDelayTime. The frame becomes the only entry of the config list, the type list holds
     * the getMaxDistance tag, and the index is reset.
     */
    fun setMaxDistanceSeekBarStopTouch(progressValue: Double):String{
        var numHex = String.format(
            "%08x", (progressValue * 10).toInt()
        )

        // Uppercased after reversal, while the door frames built below keep the lowercase digits
        // from %08x.
        val hex = Utils.reversalHex(numHex).uppercase(Locale.ENGLISH)
        var  sendByte = "FDFCFBFA"+"0800"+"0700"+"0100"+hex+ "04030201"
        Log.e(TAG, "seekBarNum onProgressChanged: $sendByte")
        getDeviceStateByMAC().setConfigIndex(0)
        getDeviceStateByMAC().setConfigCmdList2402(arrayListOf(sendByte))
        getDeviceStateByMAC().setConfigCmdTypeList2402(arrayListOf(presenter.getHelp().getMaxDistance()))
        return sendByte
    }

    /**
     * Builds the same frame as the Double overload, but formats the value unscaled, so 55 yields
     * 00000037.
     */
    fun setMaxDistanceSeekBarStopTouch(progressValue: Int):String{
        var numHex = String.format(
            "%08x", progressValue
        )

        val hex = Utils.reversalHex(numHex).uppercase(Locale.ENGLISH)
        var  sendByte = "FDFCFBFA"+"0800"+"0700"+"0100"+hex+ "04030201"
        Log.e(TAG, "seekBarNum onProgressChanged: $sendByte")
        getDeviceStateByMAC().setConfigIndex(0)
        getDeviceStateByMAC().setConfigCmdList2402(arrayListOf(sendByte))
        getDeviceStateByMAC().setConfigCmdTypeList2402(arrayListOf(presenter.getHelp().getMaxDistance()))
        return sendByte
    }

    /**
     * Unlike the max-distance setters, this computes the length field: half the payload's hex
     * length, which is its byte count, as four hex digits passed through Utils.reversalHex. For
     * value 30 the payload is 07000400 plus the reversed 0000001e. If reversal keeps the eight
     * characters, that is 16 hex characters, so hexLen is 0008.
     */
    fun setTargetDelayTime(value : Int):String{
        var numHex = String.format(
            Locale.ENGLISH,"%08x", value
        )
        var hexSendByte = "07000400"
        hexSendByte += Utils.reversalHex(numHex)
        var hexLen = String.format(
            Locale.ENGLISH,"%04x", hexSendByte.length / 2
        )
        var sendByte = "FDFCFBFA" + Utils.reversalHex(hexLen)+hexSendByte+ "04030201"
        getDeviceStateByMAC().setConfigIndex(0)
        getDeviceStateByMAC().setConfigCmdList2402(arrayListOf(sendByte))
        getDeviceStateByMAC().setConfigCmdTypeList2402(arrayListOf(presenter.getHelp().getMaxDistance()))
        return sendByte
    }

    /**
     * Empties the config list in place and queues the single frame that
     * CreateControlData.setFrequent returns for type, value and the literal 00. The type list is
     * not touched.
     */
    fun setPhotosensitive(type: Int, value: Int):String{
        presenter.getDeviceStateByMAC().getConfigCmdList2402().clear()
        val setPowerOnThreshold = CreateControlData.setFrequent(
            type, value,"00"
        )
        presenter.getDeviceStateByMAC().getConfigCmdList2402().add(setPowerOnThreshold)
        presenter.getDeviceStateByMAC().setConfigIndex(0)
        return setPowerOnThreshold
    }

    /**
     * 配置档位表数据传入
     */
    fun configParamData(sportValueList: List<Double>, staticValueList: List<Double>) {
        //距离门档命令
        val doorHexList = ArrayList<String>()
        // Builds the sixteen ids 16 to 31 as four-digit hex (0010 to 001f), each passed through
        // Utils.reversalHex; entry n pairs with the n-th sport value.
        for(i in 16 until 32){
            val s = String.format("%04x", i)
            doorHexList.add(Utils.reversalHex(s))
        }
        //静止距离档命令
        val staticHexList = ArrayList<String>()
        // Same for ids 32 to 47, paired by index with the static values.
        for(i in 32 until 48){
            val s = String.format("%04x", i)
            staticHexList.add(Utils.reversalHex(s))

        }
        // The config list is emptied in place; the type list keeps whatever tags it already held.
        presenter.getDeviceStateByMAC().getConfigCmdList2402().clear()
        // Takes four values per frame, so each list size must be a multiple of 4 and at most 16. A
        // size of 6 fails when reading index 6, and a size of 20 fails at doorHexList[16]; both
        // throw IndexOutOfBoundsException. Sixteen values give four frames.
        for (i in sportValueList.indices step 4){
            var c = doorHexList[i]
            // Converts x to 10^(x/10) and truncates: 30.0 gives 1000, formatted as 000003e8, and
            // 3.0 gives 1.995, which truncates to 1. Negative x gives 0. Above about 93.3 the
            // result exceeds Int, and toInt clamps it to Int.MAX_VALUE.
            val value1 = 10.0.pow(sportValueList[i] / 10.0)
            val intValue1 = value1.toInt()
            val v1 = String.format(Locale.ENGLISH,"%08x", intValue1)
            var data1 = Utils.reversalHex(v1)

            var c1 = doorHexList[i+1]
            val value12 = 10.0.pow(sportValueList[i+1] / 10.0)
            val intValue12 = value12.toInt()
            val v12 = String.format(Locale.ENGLISH,"%08x", intValue12)
            var data12 = Utils.reversalHex(v12)

            var c2 = doorHexList[i+2]
            val value13 = 10.0.pow(sportValueList[i+2] / 10.0)
            val intValue13 = value13.toInt()
            val v13 = String.format(Locale.ENGLISH,"%08x", intValue13)
            var data13 = Utils.reversalHex(v13)


            var c3 = doorHexList[i+3]
            val value14 = 10.0.pow(sportValueList[i+3] / 10.0)
            val intValue14 = value14.toInt()
            val v14 = String.format(Locale.ENGLISH,"%08x", intValue14)
            var data14 = Utils.reversalHex(v14)

            // Payload is 0700 plus four id/value pairs. With reversal keeping lengths, that is 4 +
            // 4 × 12 = 52 hex characters, so the length field holds 26 bytes, 001a.
            var hexSendByte = "0700$c$data1$c1$data12$c2$data13$c3$data14"
            var hexLen = String.format("%04x", hexSendByte.length/2)
            var sendByte = "FDFCFBFA" + Utils.reversalHex(hexLen)+ hexSendByte+ "04030201"
            presenter.getDeviceStateByMAC().getConfigCmdList2402().add(sendByte)
        }

        // Static frames are queued after all sport frames, with the same layout and the same size
        // rules.
        for (i in staticValueList.indices step 4){
            var c = staticHexList[i]
            val value1 = 10.0.pow(staticValueList[i] / 10.0)
            val intValue1 = value1.toInt()
            val v1 = String.format(Locale.ENGLISH,"%08x", intValue1)
            var data1 = Utils.reversalHex(v1)

            var c1 = staticHexList[i+1]
            val value12 = 10.0.pow(staticValueList[i+1] / 10.0)
            val intValue12 = value12.toInt()
            val v12 = String.format(Locale.ENGLISH,"%08x", intValue12)
            var data12 = Utils.reversalHex(v12)

            var c2 = staticHexList[i+2]
            val value13 = 10.0.pow(staticValueList[i+2] / 10.0)
            val intValue13 = value13.toInt()
            val v13 = String.format(Locale.ENGLISH,"%08x", intValue13)
            var data13 = Utils.reversalHex(v13)


            var c3 = staticHexList[i+3]
            val value14 = 10.0.pow(staticValueList[i+3] / 10.0)
            val intValue14 = value14.toInt()
            val v14 = String.format(Locale.ENGLISH,"%08x", intValue14)
            var data14 = Utils.reversalHex(v14)

            var hexSendByte = "0700$c$data1$c1$data12$c2$data13$c3$data14"
            var hexLen = String.format("%04x", hexSendByte.length/2)
            var sendByte = "FDFCFBFA" + Utils.reversalHex(hexLen)+ hexSendByte+ "04030201"
            presenter.getDeviceStateByMAC().getConfigCmdList2402().add(sendByte)
        }

        // Reset once, after both groups are queued.
        presenter.getDeviceStateByMAC().setConfigIndex(0)

    }


    /**
     * Builds four frames from one list, using ids 16 to 31 when title equals defaultTitle and ids
     * 32 to 47 otherwise. It empties the config list and resets the index but sets no type tags.
     * The loop is fixed at 0 until 16, so a shorter powerValueList throws
     * IndexOutOfBoundsException and entries past the sixteenth are ignored.
     */
    fun configParamDialogData(
        title: String,
        defaultTitle: String,
        powerValueList: List<Double>
    ) {
        //距离门档命令
        val doorHexList = ArrayList<String>()
        if(title == defaultTitle){
            for(i in 16 until 32){
                val s = String.format("%04x", i)
                doorHexList.add(Utils.reversalHex(s))
            }
        }else{
            for(i in 32 until 48){
                val s = String.format("%04x", i)
                doorHexList.add(Utils.reversalHex(s))
            }
        }

        getDeviceStateByMAC().getConfigCmdList2402().clear()
        Log.e(TAG, "configParamDialogData: "+powerValueList.size)
        for (i in 0 until 16 step 4){
            var c = doorHexList[i]
            val value1 = 10.0.pow(powerValueList[i] / 10.0)
            // Rounds where configParamData truncates: for 3.0, 10^0.3 is 1.995, which gives 2 here
            // but 1 there. A NaN input makes roundToInt throw IllegalArgumentException.
            val intValue1 = value1.roundToInt()
            val v1 = String.format(Locale.ENGLISH,"%08x", intValue1)
            var data1 = Utils.reversalHex(v1)

            var c1 = doorHexList[i+1]
            val value12 = 10.0.pow(powerValueList[i+1] / 10.0)
            val intValue12 = value12.roundToInt()
            val v12 = String.format(Locale.ENGLISH,"%08x", intValue12)
            var data12 = Utils.reversalHex(v12)

            var c2 = doorHexList[i+2]
            val value13 = 10.0.pow(powerValueList[i+2] / 10.0)
            val intValue13 = value13.roundToInt()
            val v13 = String.format(Locale.ENGLISH,"%08x", intValue13)
            var data13 = Utils.reversalHex(v13)


            var c3 = doorHexList[i+3]
            val value14 = 10.0.pow(powerValueList[i+3] / 10.0)
            val intValue14 = value14.roundToInt()
            val v14 = String.format(Locale.ENGLISH,"%08x", intValue14)
            var data14 = Utils.reversalHex(v14)

            var hexSendByte = "0700$c$data1$c1$data12$c2$data13$c3$data14"
            var hexLen = String.format("%04x", hexSendByte.length/2)
            var sendByte = "FDFCFBFA" + Utils.reversalHex(hexLen)+ hexSendByte+ "04030201"
            getDeviceStateByMAC().getConfigCmdList2402().add(sendByte)
        }

        getDeviceStateByMAC().setConfigIndex(0)
    }

    /**
     * Queues fixed read frames for the chosen group and fills a type list with one tag per frame,
     * in the same order, so the two lists line up by index. The sport group clears the stored
     * sport values, the static group clears the static values, and the all group clears both. The
     * last three types queue one frame each. An initType matching no tag leaves both lists empty.
     */
    fun initSensorParameters(initType: String) {
        getDeviceStateByMAC().getGetCountDistanceDoorList2402().clear()
        getDeviceStateByMAC().getConfigCmdList2402().clear()
        getDeviceStateByMAC().getConfigCmdTypeList2402().clear()
        getDeviceStateByMAC().setConfigIndex(0)
        // Four fixed frames for the sport group; val5_8 holds the four for the static group.
        var val1_4 = arrayListOf(
            "FDFCFBFA0A000800100011001200130004030201",
            "FDFCFBFA0A000800140015001600170004030201",
            "FDFCFBFA0A000800180019001A001B0004030201",
            "FDFCFBFA0A0008001C001D001E001F0004030201",
        )
        var val5_8 = arrayListOf(
            "FDFCFBFA0A000800200021002200230004030201",
            "FDFCFBFA0A000800240025002600270004030201",
            "FDFCFBFA0A000800280029002A002B0004030201",
            "FDFCFBFA0A0008002C002D002E002F0004030201",
        )

        val cmdTypeList = ArrayList<String>()
        // Compared by equality with DataAnalysisHelper's getters; the first matching branch wins.
        if (initType == getHelp().getSportSensorParameters()) {
            getDeviceStateByMAC().setConfigCmdList2402(val1_4)
            for (i in 0 until 4){
                cmdTypeList.add(getHelp().getSportSensorParameters())
            }
            getDeviceStateByMAC().getGetSportDistanceDoorList2402().clear()
        } else if (initType == getHelp().getStaticSensorParameters()) {
            getDeviceStateByMAC().setConfigCmdList2402(val5_8)
            for (i in 0 until 4){
                cmdTypeList.add(getHelp().getStaticSensorParameters())
            }
            getDeviceStateByMAC().getGetStaticDistanceDoorList2402().clear()
        } else if(initType == getHelp().getAllSensorParameters()){
            // Sport frames are added before static ones, matching the order of the tags added
            // below.
            getDeviceStateByMAC().getConfigCmdList2402().clear()
            getDeviceStateByMAC().getConfigCmdList2402().addAll(val1_4)
            getDeviceStateByMAC().getConfigCmdList2402().addAll(val5_8)
            for (i in 0 until 4){
                cmdTypeList.add(getHelp().getSportSensorParameters())
            }
            for (i in 0 until 4){
                cmdTypeList.add(getHelp().getStaticSensorParameters())
            }
            getDeviceStateByMAC().getGetSportDistanceDoorList2402().clear()
            getDeviceStateByMAC().getGetStaticDistanceDoorList2402().clear()
        }else if(initType == getHelp().getTargetDelayTime()){
            getDeviceStateByMAC().getConfigCmdList2402().add("FDFCFBFA04000800040004030201")
            cmdTypeList.add(getHelp().getTargetDelayTime())
        }else if (initType == getHelp().getMaxDistance()){
            getDeviceStateByMAC().getConfigCmdList2402().add("FDFCFBFA04000800010004030201")
            cmdTypeList.add(getHelp().getMaxDistance())
        }else if(initType == getHelp().getGuangminState()){
            getDeviceStateByMAC().getConfigCmdList2402().add("FDFCFBFA0200AE0004030201")
            cmdTypeList.add(getHelp().getGuangminState())
        }
        // Set after the branches, so the type list is replaced even when no branch matched.
        getDeviceStateByMAC().setConfigCmdTypeList2402(cmdTypeList)
    }


    /**
     * Puts the new template, read from the current device state, first in a one-entry list, then
     * appends every stored template after it, so the newest comes first. Names are not checked, so
     * a template with an existing name is kept beside the old one. The combined list is then
     * written back whole.
     */
    fun addTemplate(name: String) {
        var templateList = ArrayList<Template2402Bean>()
        templateList.add(Template2402Bean(
            name,
            getDeviceStateByMAC().getMaxDistance2402(),
            getDeviceStateByMAC().getTargetDelayTime2402(),
            getDeviceStateByMAC().getGetSportDistanceDoorList2402(),
            getDeviceStateByMAC().getGetStaticDistanceDoorList2402()
        ))
        var beanList = Template2402ListBean(templateList)
        // An empty stored string means nothing has been saved yet, and only the new template is
        // written.
        val templateStr = DemoApplication.getInstance().getValueBySharedPreferences(ld2402TemplateSaveName)
        if(templateStr.isNotEmpty()){
            var templateLists = gson.fromJson(templateStr, Template2402ListBean::class.java)
            beanList.beanList.addAll(templateLists.beanList)
        }
        saveTemplate(beanList)
    }

    /**
     * Returns null when nothing is stored; otherwise it parses the stored list and logs it as
     * JSON.
     */
    fun getTemplate():Template2402ListBean? {

        val templateStr =
            DemoApplication.getInstance().getValueBySharedPreferences(ld2402TemplateSaveName)
        if(templateStr.isNotEmpty()) {
            val templateLists = gson.fromJson(templateStr, Template2402ListBean::class.java)
            Log.e(TAG, "getTemplate: "+gson.toJson(templateLists))
            return templateLists
        }
        return null
    }

    /**
     * Overwrites the stored string under the single key with the JSON of the whole list, so
     * callers must pass every template they want kept.
     */
    fun saveTemplate(bean: Template2402ListBean) {
        var tempStr = gson.toJson(bean)
        DemoApplication.getInstance().saveValueBySharedPreferences(ld2402TemplateSaveName,tempStr)
        Log.e(TAG, "saveTemplate: "+tempStr)
    }

    /**
     * Rebuilds the queue from a saved template in a fixed order: target delay frame, max distance
     * frame, then the sport and static door frames, each with a matching tag. All stored door
     * lists, both command lists and the index are cleared first. Each door list must hold a
     * multiple of four values, at most sixteen, as in configParamData.
     */
    fun useTemplate(bean: Template2402Bean) {
        getDeviceStateByMAC().getGetCountDistanceDoorList2402().clear()
        getDeviceStateByMAC().getGetSportDistanceDoorList2402().clear()
        getDeviceStateByMAC().getGetStaticDistanceDoorList2402().clear()
        getDeviceStateByMAC().getConfigCmdList2402().clear()
        getDeviceStateByMAC().getConfigCmdTypeList2402().clear()
        getDeviceStateByMAC().setConfigIndex(0)


        // Delay is formatted unscaled: 5 becomes 00000005 before reversal and uppercasing.
        val timeHex = String.format(Locale.ENGLISH,"%08x", bean.targetDelayTime2402)
        val reversalHex = Utils.reversalHex(timeHex).uppercase(Locale.ENGLISH)
        var time = "07000400$reversalHex"
        var hexLen = String.format(Locale.ENGLISH,"%04x", time.length / 2)
        var sendByte = "FDFCFBFA" + Utils.reversalHex(hexLen)+time+ "04030201"
        getDeviceStateByMAC().getConfigCmdList2402().add(sendByte)
        getDeviceStateByMAC().getConfigCmdTypeList2402().add(getHelp().getTargetDelayTime())


        // Distance is scaled by 10 and truncated, so 5.5 gives 55, formatted as 00000037, matching
        // setMaxDistanceSeekBarStopTouch(Double).
        val timeHex2 = String.format(Locale.ENGLISH,"%08x", (bean.maxDistance2402*10).toInt())
        val reversalHex2 = Utils.reversalHex(timeHex2).uppercase(Locale.ENGLISH)
        var time2 = "07000100$reversalHex2"
        var hexLen2 = String.format(Locale.ENGLISH,"%04x", time2.length / 2)
        var sendByte2 = "FDFCFBFA" + Utils.reversalHex(hexLen2)+time2+ "04030201"
        getDeviceStateByMAC().getConfigCmdList2402().add(sendByte2)
        getDeviceStateByMAC().getConfigCmdTypeList2402().add(getHelp().getMaxDistance())



        var doorHexList = ArrayList<String>()
        for(i in 16 until 32){
            val s = String.format("%04x", i)
            doorHexList.add(Utils.reversalHex(s))
        }
        //静止距离档命令
        var staticHexList = ArrayList<String>()
        for(i in 32 until 48){
            val s = String.format("%04x", i)
            staticHexList.add(Utils.reversalHex(s))
        }

        //距离门档命令
        for (i in bean.getSportDistanceDoorList2402.indices step 4){
            // Values are truncated after 10^(x/10), as in configParamData, not rounded as in
            // configParamDialogData.
            var c = doorHexList[i]
            val value1 = 10.0.pow(bean.getSportDistanceDoorList2402[i] / 10.0)
            val intValue1 = value1.toInt()
            val v1 = String.format(Locale.ENGLISH,"%08x", intValue1)
            var data1 = Utils.reversalHex(v1)

            var c1 = doorHexList[i+1]
            val value12 = 10.0.pow(bean.getSportDistanceDoorList2402[i+1] / 10.0)
            val intValue12 = value12.toInt()
            val v12 = String.format(Locale.ENGLISH,"%08x", intValue12)
            var data12 = Utils.reversalHex(v12)

            var c2 = doorHexList[i+2]
            val value13 = 10.0.pow(bean.getSportDistanceDoorList2402[i+2] / 10.0)
            val intValue13 = value13.toInt()
            val v13 = String.format(Locale.ENGLISH,"%08x", intValue13)
            var data13 = Utils.reversalHex(v13)


            var c3 = doorHexList[i+3]
            val value14 = 10.0.pow(bean.getSportDistanceDoorList2402[i+3] / 10.0)
            val intValue14 = value14.toInt()
            val v14 = String.format(Locale.ENGLISH,"%08x", intValue14)
            var data14 = Utils.reversalHex(v14)

            var hexSendByte = "0700$c$data1$c1$data12$c2$data13$c3$data14"
            var hexLen = String.format("%04x", hexSendByte.length/2)
            var sendByte = "FDFCFBFA" + Utils.reversalHex(hexLen)+ hexSendByte+ "04030201"
            getDeviceStateByMAC().getConfigCmdList2402().add(sendByte)
            // Door frames here carry the all-parameters tag, not the sport or static tag used by
            // initSensorParameters.
            getDeviceStateByMAC().getConfigCmdTypeList2402().add(getHelp().getAllSensorParameters())
        }


        //静止档位档命令
        for (i in bean.getStaticDistanceDoorList2402.indices step 4){
            var c = staticHexList[i]
            val value1 = 10.0.pow(bean.getStaticDistanceDoorList2402[i] / 10.0)
            val intValue1 = value1.toInt()
            val v1 = String.format(Locale.ENGLISH,"%08x", intValue1)
            var data1 = Utils.reversalHex(v1)

            var c1 = staticHexList[i+1]
            val value12 = 10.0.pow(bean.getStaticDistanceDoorList2402[i+1] / 10.0)
            val intValue12 = value12.toInt()
            val v12 = String.format(Locale.ENGLISH,"%08x", intValue12)
            var data12 = Utils.reversalHex(v12)

            var c2 = staticHexList[i+2]
            val value13 = 10.0.pow(bean.getStaticDistanceDoorList2402[i+2] / 10.0)
            val intValue13 = value13.toInt()
            val v13 = String.format(Locale.ENGLISH,"%08x", intValue13)
            var data13 = Utils.reversalHex(v13)


            var c3 = staticHexList[i+3]
            val value14 = 10.0.pow(bean.getStaticDistanceDoorList2402[i+3] / 10.0)
            val intValue14 = value14.toInt()
            val v14 = String.format(Locale.ENGLISH,"%08x", intValue14)
            var data14 = Utils.reversalHex(v14)

            var hexSendByte = "0700$c$data1$c1$data12$c2$data13$c3$data14"
            var hexLen = String.format("%04x", hexSendByte.length/2)
            var sendByte = "FDFCFBFA" + Utils.reversalHex(hexLen)+ hexSendByte+ "04030201"
            getDeviceStateByMAC().getConfigCmdList2402().add(sendByte)
            getDeviceStateByMAC().getConfigCmdTypeList2402().add(getHelp().getAllSensorParameters())
        }
    }



    /**
     * 生成保存用的日志文本
     */
    fun getActiveSaveLog(timeList: ArrayList<String>, hasBodyList: ArrayList<Int>, sportList: ArrayList<ArrayList<Double>>, staticList: ArrayList<ArrayList<Double>>): String {
        // Writes one record per time entry, reading the state code and both value lists at the
        // same index, so hasBodyList, sportList and staticList each need at least timeList.size
        // entries. An empty timeList yields an empty string.
        var sbSave = StringBuilder()
        for (i in timeList.indices) {
            sbSave
                .append("时间：").append(timeList[i])
                .append("\n")
                .append("目标状态：")
            // Codes 0, 1 and 2 map to fixed labels for no person, a person moving and a person
            // still; any other code is written as its number.
            when (hasBodyList[i]) {
                0 -> sbSave.append("无人")
                1 -> sbSave.append("有人运动状态")
                2 -> sbSave.append("有人静止状态")
                else -> sbSave.append(hasBodyList[i])
            }
            sbSave.append("\n")
                .append("运动能量值\n")
            // Values are numbered from 1, so the first prints as 1：, and each is followed by two
            // spaces.
            for (i1 in sportList[i].indices) {
                sbSave
                    .append(i1 + 1)
                    .append("：")
                    .append(sportList[i][i1])
                    .append("  ")
            }
            sbSave.append("\n")
                .append("静止能量值\n")
            for (i1 in staticList[i].indices) {
                sbSave
                    .append(i1 + 1)
                    .append("：")
                    .append(staticList[i][i1])
                    .append("  ")
            }
            sbSave.append("\n\r")
        }
        return sbSave.toString()
    }

    /**
     * Resets stored values and queues ten fixed read frames: target delay, max distance, four
     * sport frames and four static frames. The type list built below follows that order with one
     * tag per frame, so the two lists line up by index. Unlike initSensorParameters, it also
     * clears the photosensitive list.
     */
    fun initAllData() {
        getDeviceStateByMAC().getGetCountDistanceDoorList2402().clear()
        getDeviceStateByMAC().getGetSportDistanceDoorList2402().clear()
        getDeviceStateByMAC().getGetStaticDistanceDoorList2402().clear()
        getDeviceStateByMAC().getPhotosensitiveList2402().clear()
        getDeviceStateByMAC().setConfigIndex(0)
        var val1_4 = arrayListOf(
            "FDFCFBFA04000800040004030201",
            "FDFCFBFA04000800010004030201",
            "FDFCFBFA0A000800100011001200130004030201",
            "FDFCFBFA0A000800140015001600170004030201",
            "FDFCFBFA0A000800180019001A001B0004030201",
            "FDFCFBFA0A0008001C001D001E001F0004030201",
            "FDFCFBFA0A000800200021002200230004030201",
            "FDFCFBFA0A000800240025002600270004030201",
            "FDFCFBFA0A000800280029002A002B0004030201",
            "FDFCFBFA0A0008002C002D002E002F0004030201",
        )
        getDeviceStateByMAC().setConfigCmdList2402(val1_4)
        var cmdTypeList = ArrayList<String>()
        cmdTypeList.add(getHelp().getTargetDelayTime())
        cmdTypeList.add(getHelp().getMaxDistance())
        for (i in 0 until 4){
            cmdTypeList.add(getHelp().getSportSensorParameters())
        }
        for (i in 0 until 4){
            cmdTypeList.add(getHelp().getStaticSensorParameters())
        }
        getDeviceStateByMAC().setConfigCmdTypeList2402(cmdTypeList)
    }


    /**
     * Like initSensorParameters, but only three types match. The all group tags all eight frames
     * with the all-parameters tag and clears only the sport value list, not the static one. The
     * two single-frame types queue one read frame each, and any other initType leaves both lists
     * empty.
     */
    fun initSW01SSensorParameters(initType: String) {
        getDeviceStateByMAC().getGetCountDistanceDoorList2402().clear()
        getDeviceStateByMAC().getConfigCmdList2402().clear()
        getDeviceStateByMAC().getConfigCmdTypeList2402().clear()
        getDeviceStateByMAC().setConfigIndex(0)
        var val1_4 = arrayListOf(
            "FDFCFBFA0A000800100011001200130004030201",
            "FDFCFBFA0A000800140015001600170004030201",
            "FDFCFBFA0A000800180019001A001B0004030201",
            "FDFCFBFA0A0008001C001D001E001F0004030201",
        )
        var val5_8 = arrayListOf(
            "FDFCFBFA0A000800200021002200230004030201",
            "FDFCFBFA0A000800240025002600270004030201",
            "FDFCFBFA0A000800280029002A002B0004030201",
            "FDFCFBFA0A0008002C002D002E002F0004030201",
        )

        val cmdTypeList = ArrayList<String>()
        if (initType == getHelp().getAllSensorParameters()) {
            // Sport frames go first, then the static frames are appended after them.
            getDeviceStateByMAC().setConfigCmdList2402(val1_4)
            getDeviceStateByMAC().getConfigCmdList2402().addAll(val5_8)
            for (i in 0 until 8){
                cmdTypeList.add(getHelp().getAllSensorParameters())
            }

            getDeviceStateByMAC().getGetSportDistanceDoorList2402().clear()
        } else if(initType == getHelp().getTargetDelayTime()){
            getDeviceStateByMAC().getConfigCmdList2402().add("FDFCFBFA04000800040004030201")
            cmdTypeList.add(getHelp().getTargetDelayTime())
        }else if (initType == getHelp().getMaxDistance()){
            getDeviceStateByMAC().getConfigCmdList2402().add("FDFCFBFA04000800010004030201")
            cmdTypeList.add(getHelp().getMaxDistance())
        }
        getDeviceStateByMAC().setConfigCmdTypeList2402(cmdTypeList)
    }
}
