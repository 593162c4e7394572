/*
 * Displays live sensor readings that arrive as hex strings in broadcasts: three-axis values shown
 * in g, °/s, ° and uT, four values passed to the GL scene, plus temperature, pressure and height.
 * One receiver handles every action. Data frames are decoded either at fixed offsets or, for
 * firmware above 1.29, by analysnewdata according to a bit string stored by another action, and a
 * version reply fills the version label. onResume marks the screen visible, clears the bit string
 * and sends a fixed command to the device by MAC; onPause clears both, and onDestroy unregisters
 * and disconnects. Each field is a little-endian 16- or 32-bit value decoded by a small helper and
 * scaled to its unit.
 */
package com.elvitix.hlkradartool.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.data.ClientManager;
import com.elvitix.hlkradartool.gl.MyGLScene;
import com.elvitix.hlkradartool.gl.MyGlSceneaxis;
import com.elvitix.hlkradartool.util.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TuoluoyiActivity extends BaseActivity {
	private TextView tvjiasudu1,tvjiasudu2,tvjiasudu3,tvjiasudu4,tvjiaosudu1,tvjiaosudu2,tvjiaosudu3,tvjiaosudu4,
	tvjiaodu1,tvjiaodu2,tvjiaodu,tvcichang1,tvcichang2,tvcichang3,tvcichang4,tvsiyuansu0,tvsiyuansu1,tvsiyuansu2,
	tvsiyuansu3,tv_error_info,tvwendu,tvqiya,tvcenggao,title_name,tvshangbaoshuju,tvchangzhuangzhuangtai,tvcilidengji;
	private TextView seting,tvversion;
	private LinearLayout lycenggao,lyqiya,lychangzhuangzhuangtai,lycichangall,lycilidengji;
	/**
	 * versionstr is filled from the version reply and passed to the settings screen;
	 * firmware_version comes from the launching intent and selects which frame parser the receiver
	 * uses.
	 */
	String versionstr="",firmware_version="";
	/**
	 * Holds the bit string used by analysnewdata; the value "0" means none has arrived yet, which
	 * makes analysnewdata drop frames. onResume and onPause both reset it to "0".
	 */
	String peizhistr = "0";
	private ImageView back;
	private MyGLScene mGLSurfaceView;
	/**
	 * True only between onResume and onPause; the data-frame branch of the receiver returns early
	 * while it is false, so frames arriving in the background leave the views untouched.
	 */
	private boolean isshow=false;
	private LinearLayout myview;
	private MyGlSceneaxis myglaxis;
	private String strNowDevMac="";
	private String devicename="";
	/**
	 * Set to 10, 9 or 6 by each data frame and handed to the settings screen as the "shizhou"
	 * extra; it stays 10 until the first frame arrives.
	 */
	private int shizhou = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuoluoyi);
		mGLSurfaceView = findViewById(R.id.mygl);
		myglaxis = findViewById(R.id.myglaxis);
		// Placing the GL surface on top with a translucent format lets the layout behind it show
		// through the scene's transparent pixels.
		mGLSurfaceView.setZOrderOnTop(true);
		mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		Intent it = getIntent();
		strNowDevMac = it.getStringExtra("address");
		devicename = it.getStringExtra("devicename");
		firmware_version = it.getStringExtra("firmware_version");
		// intview both binds the views and registers mReceiver; the views must be bound first
		// because the receiver writes to them on every broadcast.
		intview();
	}
	private void intview(){
		tvjiasudu1=findViewById(R.id.tvjiasudu1);
		tvjiasudu2=findViewById(R.id.tvjiasudu2);
		tvjiasudu3=findViewById(R.id.tvjiasudu3);
		tvjiasudu4=findViewById(R.id.tvjiasudu4);
		
		tvjiaosudu1=findViewById(R.id.tvjiaosudu1);
		tvjiaosudu2=findViewById(R.id.tvjiaosudu2);
		tvjiaosudu3=findViewById(R.id.tvjiaosudu3);
		tvjiaosudu4=findViewById(R.id.tvjiaosudu4);
		
		tvjiaodu1=findViewById(R.id.tvjiaodu1);
		tvjiaodu2=findViewById(R.id.tvjiaodu2);
		// The third angle view is stored in tvjiaodu, and both parsers write the third angle
		// there.
		tvjiaodu=findViewById(R.id.tvjiaodu3);

		tvwendu=findViewById(R.id.tvwendu);
		
		tvcichang1=findViewById(R.id.tvcichang1);
		tvcichang2=findViewById(R.id.tvcichang2);
		tvcichang3=findViewById(R.id.tvcichang3);
		tvcichang4=findViewById(R.id.tvcichang4);
		
		tvsiyuansu0=findViewById(R.id.tvsiyuansu0);
		tvsiyuansu1=findViewById(R.id.tvsiyuansu1);
		tvsiyuansu2=findViewById(R.id.tvsiyuansu2);
		tvsiyuansu3=findViewById(R.id.tvsiyuansu3);
		
		tvversion=findViewById(R.id.tvversion);
		
		title_name=findViewById(R.id.title_name);
		title_name.setText(devicename);
		
		tv_error_info=findViewById(R.id.tv_error_info);
		
		
		tvqiya=findViewById(R.id.tvqiya);
		tvcenggao=findViewById(R.id.tvcenggao);
		lycenggao=findViewById(R.id.lycenggao);
		lyqiya=findViewById(R.id.lyqiya);
		
		back=findViewById(R.id.back);
		
		tvshangbaoshuju=findViewById(R.id.tvshangbaoshuju);
		tvchangzhuangzhuangtai=findViewById(R.id.tvchangzhuangzhuangtai);
		lychangzhuangzhuangtai=findViewById(R.id.lychangzhuangzhuangtai);
		lycilidengji=findViewById(R.id.lycilidengji);
		tvcilidengji=findViewById(R.id.tvcilidengji);
		lycichangall=findViewById(R.id.lycichangall);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		seting=findViewById(R.id.seting);
		seting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it_data=new Intent();
				it_data.setClass(TuoluoyiActivity.this,TuoluoyiSetActivity.class);
				// The address sent to the settings screen comes from the application's currently
				// selected device, not from strNowDevMac read from the intent.
				it_data.putExtra("address",
						DemoApplication.getInstance().nowSelectDevice.getMACAddress());
				// versionstr stays empty until a version reply has been received.
				it_data.putExtra("version",versionstr);
				it_data.putExtra("shizhou",shizhou);
				startActivity(it_data);
			}
		});
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GPSWIFIBLEListening");
		intentFilter.addAction("WT_DATA_55_61");
		intentFilter.addAction("WT_DATA_55_71");
		intentFilter.addAction("WT_DATA_HUOQUPEIZHI");
		intentFilter.addAction("GPSWIFIBLEListening");
		// One receiver serves all these actions and tells them apart by action string;
		// RECEIVER_NOT_EXPORTED keeps it from receiving broadcasts sent by other apps.
		registerReceiver(mReceiver, intentFilter,
				Context.RECEIVER_NOT_EXPORTED);

		String x1 = "00";// 十六进制一位相当于二进制四位
		String x2 = "01";
		int a = Integer.parseInt(x1, 16);
		int b = Integer.parseInt(x2, 16);
		short a1 = (short) (a << 8 | b);
		short a2 = getSignInt16(a1);
		DecimalFormat df = new DecimalFormat("#.000");
	}
	/**
	 * onReceive runs on the main thread, so it updates views directly. Each branch reads its
	 * payload from an extra named after the action.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("WT_DATA_55_61")) {
				String command = intent.getStringExtra("WT_DATA_55_61");
				if(!isshow) return;
				tvshangbaoshuju.setText("上报数据："+command);
				// The first six hex characters (three bytes) are dropped. In the remainder, chars
				// 2–4 hold the display byte and the sensor fields start at char 4.
				String jiajiaodu = command.substring(6, command.length());
				String xianshigongneng=jiajiaodu.substring(2, 4);
				// The code then reads characters 4–8 of the converted string, so Utils.hexToBinary
				// must return at least eight characters.
				xianshigongneng=Utils.hexToBinary(xianshigongneng);

				// The last two characters pick the layout. "00" shows height, pressure and the
				// magnetic group (shizhou 10). "01" hides height and pressure (shizhou 9). Any
				// other value hides the magnetic group and shows the two status rows (shizhou 6).
				if(xianshigongneng.substring(6,8).equals("00")){
					lycenggao.setVisibility(View.VISIBLE);
					lyqiya.setVisibility(View.VISIBLE);
					lychangzhuangzhuangtai.setVisibility(View.GONE);
					lycilidengji.setVisibility(View.GONE);
					lycichangall.setVisibility(View.VISIBLE);
					shizhou = 10;
				}else if(xianshigongneng.substring(6,8).equals("01")){
					lycenggao.setVisibility(View.INVISIBLE);
					lyqiya.setVisibility(View.INVISIBLE);
					lychangzhuangzhuangtai.setVisibility(View.GONE);
					lycilidengji.setVisibility(View.GONE);
					lycichangall.setVisibility(View.VISIBLE);
					shizhou = 9;
				}else{
					lycenggao.setVisibility(View.INVISIBLE);
					lyqiya.setVisibility(View.INVISIBLE);
					lychangzhuangzhuangtai.setVisibility(View.VISIBLE);
					lycilidengji.setVisibility(View.VISIBLE);
					lycichangall.setVisibility(View.GONE);
					shizhou = 6;
				}

				// Characters 4–6 set the status text and a level from 0 to 3. Only "11" is drawn
				// in green; the other three patterns are drawn in red.
				if(xianshigongneng.substring(4,6).equals("00")){
					tvchangzhuangzhuangtai.setText(mContext.getResources().getString(R.string.qianciganrao));
					tvcilidengji.setText("0");
					tvchangzhuangzhuangtai.setTextColor(context.getResources().getColor(R.color.red));
					tvcilidengji.setTextColor(context.getResources().getColor(R.color.red));
				}else if(xianshigongneng.substring(4,6).equals("01")){
					tvchangzhuangzhuangtai.setText(mContext.getResources().getString(R.string.cichangganrao));
					tvcilidengji.setText("1");
					tvchangzhuangzhuangtai.setTextColor(context.getResources().getColor(R.color.red));
					tvcilidengji.setTextColor(context.getResources().getColor(R.color.red));
				}else if(xianshigongneng.substring(4,6).equals("10")){
					tvchangzhuangzhuangtai.setText(mContext.getResources().getString(R.string.cichangganrao));
					tvcilidengji.setText("2");
					tvchangzhuangzhuangtai.setTextColor(context.getResources().getColor(R.color.red));
					tvcilidengji.setTextColor(context.getResources().getColor(R.color.red));
				}else if(xianshigongneng.substring(4,6).equals("11")){
					tvchangzhuangzhuangtai.setText(mContext.getResources().getString(R.string.yijiaozhun));
					tvcilidengji.setText("3");
					tvchangzhuangzhuangtai.setTextColor(context.getResources().getColor(R.color.pc_soc_green));
					tvcilidengji.setTextColor(context.getResources().getColor(R.color.pc_soc_green));
				}

				// A firmware string whose first four characters parse above 1.29, such as "1.30",
				// sends the frame to analysnewdata without its first two bytes (the display byte
				// and the one before it). Otherwise the fixed layout below is used. A non-null
				// version shorter than four characters, or not starting with a number, throws
				// here.
				if(firmware_version!=null&&!firmware_version.equals("")){
					if(Float.parseFloat(firmware_version.substring(0,4))>1.29){
						analysnewdata(jiajiaodu.substring(4, jiajiaodu.length()));
						return;
					}
				}

				// Each field is two bytes with the low byte first, so the later pair is passed
				// first as the high byte. Legacy layout: acceleration 4–16, angular rate 16–28,
				// angle 28–40, magnetic 40–52, four-value group 52–68, temperature 68–72, pressure
				// 72–80, height 80–88. The remainder therefore needs at least 88 characters.
				String jiasudu1 = getjiasudu(jiajiaodu.substring(6, 8), jiajiaodu.substring(4, 6));
				tvjiasudu1.setText(jiasudu1 + "g");
				String jiasudu2 = getjiasudu(jiajiaodu.substring(10, 12), jiajiaodu.substring(8, 10));
				tvjiasudu2.setText(jiasudu2 + "g");
				String jiasudu3 = getjiasudu(jiajiaodu.substring(14, 16), jiajiaodu.substring(12, 14));
				tvjiasudu3.setText(jiasudu3 + "g");

				// The formatted strings are parsed back to floats; getjiasudu and getjiaosudu have
				// already turned any locale comma into a dot, so the parse succeeds.
				float fxiangxiang_jiasuduzong1 = Float.parseFloat(jiasudu1.substring(0, jiasudu1.length()));
				float fxiangxiang_jiasuduzong2 = Float.parseFloat(jiasudu2.substring(0, jiasudu2.length()));
				float fxiangxiang_jiasuduzong3 = Float.parseFloat(jiasudu3.substring(0, jiasudu3.length()));
				// The total is sqrt(x²+y²+z²) of the rounded axis values; for example 0.600, 0.800
				// and 0.000 give 1.000.
				double xiangxiang_jiasuduzong = Math.pow(fxiangxiang_jiasuduzong1* fxiangxiang_jiasuduzong1
						+ fxiangxiang_jiasuduzong2* fxiangxiang_jiasuduzong2
						+ fxiangxiang_jiasuduzong3* fxiangxiang_jiasuduzong3,0.5);
				// The pattern 0.000 keeps a leading zero and three decimals. DecimalFormat uses
				// the default locale's symbols, so the separator shown may be a comma.
				DecimalFormat df=new DecimalFormat("0.000");
				tvjiasudu4.setText(df.format(xiangxiang_jiasuduzong) + "g");

				String jiaosudu1 = getjiaosudu(jiajiaodu.substring(18, 20), jiajiaodu.substring(16, 18));
				tvjiaosudu1.setText(jiaosudu1 + "°/s");
				String jiaosudu2 = getjiaosudu(jiajiaodu.substring(22, 24), jiajiaodu.substring(20, 22));
				tvjiaosudu2.setText(jiaosudu2 + "°/s");
				String jiaosudu3 = getjiaosudu(jiajiaodu.substring(26, 28), jiajiaodu.substring(24, 26));
				tvjiaosudu3.setText(jiaosudu3 + "°/s");

				float fxiangxiang_jiaosuduzong1 = Float.parseFloat(jiaosudu1.substring(0,jiaosudu1.length()));
				float fxiangxiang_jiaosuduzong2 = Float.parseFloat(jiaosudu2.substring(0,jiaosudu2.length()));
				float fxiangxiang_jiaosuduzong3 = Float.parseFloat(jiaosudu3.substring(0,jiaosudu3.length()));
				double xiangxiang_jiaosuduzong = Math.pow(fxiangxiang_jiaosuduzong1* fxiangxiang_jiaosuduzong1
						+ fxiangxiang_jiaosuduzong2* fxiangxiang_jiaosuduzong2
						+ fxiangxiang_jiaosuduzong3* fxiangxiang_jiaosuduzong3,0.5);
				tvjiaosudu4.setText(df.format(xiangxiang_jiaosuduzong) + "°/s");

				float jiaodu1 = getjiaodu(jiajiaodu.substring(30, 32), jiajiaodu.substring(28, 30));
				tvjiaodu1.setText(jiaodu1 + "°");
				float jiaodu2 = getjiaodu(jiajiaodu.substring(34, 36), jiajiaodu.substring(32, 34));
				tvjiaodu2.setText(jiaodu2 + "°");
				float jiaodu3 = getjiaodu(jiajiaodu.substring(38, 40), jiajiaodu.substring(36, 38));
				tvjiaodu.setText(jiaodu3 + "°");


				float fxiangxiangcichang1 = getcichang(jiajiaodu.substring(42, 44), jiajiaodu.substring(40, 42));
				tvcichang1.setText(fxiangxiangcichang1 + "uT");
				float fxiangxiangcichang2 = getcichang(jiajiaodu.substring(46, 48), jiajiaodu.substring(44, 46));
				tvcichang2.setText(fxiangxiangcichang2 + "uT");
				float fxiangxiangcichang3 = getcichang(jiajiaodu.substring(50, 52), jiajiaodu.substring(48, 50));
				tvcichang3.setText(fxiangxiangcichang3 + "uT");
				double xiangxiangcichangzong=Math.pow(fxiangxiangcichang1*fxiangxiangcichang1+fxiangxiangcichang2*fxiangxiangcichang2+fxiangxiangcichang3*fxiangxiangcichang3,0.5);
				tvcichang4.setText(df.format(xiangxiangcichangzong)+"uT");

				// Four values, each scaled into [-1, 1), are shown and passed to the GL scene, and
				// the error label is hidden.
				float siyuansu0=getsiyuansu(jiajiaodu.substring(54,56),jiajiaodu.substring(52,54));
				tvsiyuansu0.setText(siyuansu0+"");
				float siyuansu1=getsiyuansu(jiajiaodu.substring(58,60),jiajiaodu.substring(56,58));
				tvsiyuansu1.setText(siyuansu1+"");
				float siyuansu2=getsiyuansu(jiajiaodu.substring(62,64),jiajiaodu.substring(60,62));
				tvsiyuansu2.setText(siyuansu2+"");
				float siyuansu3=getsiyuansu(jiajiaodu.substring(66,68),jiajiaodu.substring(64,66));
				tvsiyuansu3.setText(siyuansu3+"");
				tv_error_info.setVisibility(View.GONE);
				if(mGLSurfaceView!=null)
					mGLSurfaceView.xunazhuansiyuansu(siyuansu0,siyuansu1,siyuansu2,siyuansu3);

				float wendu=getwebdu(jiajiaodu.substring(70,72),jiajiaodu.substring(68,70));
				tvwendu.setText(wendu+"°C");

				// Pressure and height are four-byte fields, and getqiya and getgaodu put the bytes
				// in order themselves.
				float qiya=getqiya(jiajiaodu.substring(72,80),jiajiaodu.substring(72,74));
				tvqiya.setText(qiya+"KPa");

				float gaodu=getgaodu(jiajiaodu.substring(80,88),jiajiaodu.substring(72,74));
				tvcenggao.setText(gaodu+"M");
			}


			if (action.equals("WT_DATA_55_71")) {
				String command = intent.getStringExtra("WT_DATA_55_71");
				// The 8-character header and the last 6 characters are cut off. For example
				// "0201AABBCCDD" becomes "V1.2.DDCCBBAA": the first two pairs are printed in
				// swapped order, then the last four pairs in reverse.
				String versioninfo=command.substring(8, command.length()-6);
				// Integer.parseInt uses base 10 here, so "01" gives 1 (dropping the leading zero)
				// and a pair such as "0A" throws.
				int shu1=Integer.parseInt(versioninfo.substring(2, 4));
				int shu2=Integer.parseInt(versioninfo.substring(0, 2));
				String shu3=versioninfo.substring((versioninfo.length()-2), versioninfo.length());
				String shu4=versioninfo.substring((versioninfo.length()-4), versioninfo.length()-2);
				String shu5=versioninfo.substring((versioninfo.length()-6), versioninfo.length()-4);
				String shu6=versioninfo.substring((versioninfo.length()-8), versioninfo.length()-6);
				tvversion.setText("V"+shu1+"."+shu2+"."+shu3+shu4+shu5+shu6);
				// Kept so the settings button can pass the version on.
				versionstr=tvversion.getText().toString();
			}

			if (action.equals("WT_DATA_HUOQUPEIZHI")) {
				// A fixed command is sent to the device before the payload is read, and this
				// branch runs even while isshow is false.
				BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB03100111FCFD");
				String command = intent.getStringExtra("WT_DATA_HUOQUPEIZHI");
				// Chars 8–10 hold one byte whose binary string analysnewdata reads by character
				// position.
				peizhistr = command.substring(8, 10);
				peizhistr = Utils.hexToBinary(peizhistr);
				// Resetting olddatalen makes analysnewdata learn the frame length again under the
				// new bit string.
				olddatalen = 0;
			}

			if (action.equals("GPSWIFIBLEListening")) {
				String xmlstr = intent.getStringExtra("Listening");
			}
		}
	};


	/**
	 * Length of the first frame parsed under the current bit string; 0 means it has not been
	 * recorded yet.
	 */
	private int olddatalen = 0;
	/**
	 * Fields appear only if enabled in peizhistr, in a fixed order: char 7 acceleration, 6 angular
	 * rate, 5 angle, 4 magnetic, 3 four-value group, 2 temperature, 1 pressure, 0 height. Each
	 * enabled group is decoded from the front and then cut off, and a disabled group shows "--".
	 * With "00000101" the frame holds 12 chars of acceleration, then 12 of angle.
	 */
	private void analysnewdata(String jiajiaodu){
		// Until a bit string has arrived, frames are dropped without touching the views.
		if(peizhistr.equals("0"))
			return;
		// The first frame fixes the expected length. A later frame of a different length is
		// dropped, and the same command onResume sends is sent again.
		if(olddatalen == 0){
			olddatalen = jiajiaodu.length();
		}else{
			if(olddatalen != jiajiaodu.length()){
				BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0319011AFCFD");
				return;
			}
		}
		DecimalFormat df=new DecimalFormat("0.000");

		// Three two-byte fields take 12 hex characters, using the same high-then-low byte order as
		// the legacy layout.
		if(peizhistr.substring(7,8).equals("1")){
			String jiasudu1 = getjiasudu(jiajiaodu.substring(2, 4), jiajiaodu.substring(0, 2));
			tvjiasudu1.setText(jiasudu1 + "g");
			String jiasudu2 = getjiasudu(jiajiaodu.substring(6, 8), jiajiaodu.substring(4, 6));
			tvjiasudu2.setText(jiasudu2 + "g");
			String jiasudu3 = getjiasudu(jiajiaodu.substring(10, 12), jiajiaodu.substring(8, 10));
			tvjiasudu3.setText(jiasudu3 + "g");

			float fxiangxiang_jiasuduzong1 = Float.parseFloat(jiasudu1.substring(0, jiasudu1.length()));
			float fxiangxiang_jiasuduzong2 = Float.parseFloat(jiasudu2.substring(0, jiasudu2.length()));
			float fxiangxiang_jiasuduzong3 = Float.parseFloat(jiasudu3.substring(0, jiasudu3.length()));
			double xiangxiang_jiasuduzong = Math.pow(fxiangxiang_jiasuduzong1* fxiangxiang_jiasuduzong1
					+ fxiangxiang_jiasuduzong2* fxiangxiang_jiasuduzong2
					+ fxiangxiang_jiasuduzong3* fxiangxiang_jiasuduzong3,0.5);

			tvjiasudu4.setText(df.format(xiangxiang_jiasuduzong) + "g");

			// Cutting off the 12 consumed characters moves the next enabled group to index 0.
			jiajiaodu = jiajiaodu.substring(12, jiajiaodu.length());
		}else{
			tvjiasudu1.setText("--");
			tvjiasudu2.setText("--");
			tvjiasudu3.setText("--");
			tvjiasudu4.setText("--");
		}
		if(peizhistr.substring(6,7).equals("1")){
			String jiaosudu1 = getjiaosudu(jiajiaodu.substring(2, 4), jiajiaodu.substring(0, 2));
			tvjiaosudu1.setText(jiaosudu1 + "°/s");
			String jiaosudu2 = getjiaosudu(jiajiaodu.substring(6, 8), jiajiaodu.substring(4, 6));
			tvjiaosudu2.setText(jiaosudu2 + "°/s");
			String jiaosudu3 = getjiaosudu(jiajiaodu.substring(10, 12), jiajiaodu.substring(8, 10));
			tvjiaosudu3.setText(jiaosudu3 + "°/s");

			float fxiangxiang_jiaosuduzong1 = Float.parseFloat(jiaosudu1.substring(0, jiaosudu1.length()));
			float fxiangxiang_jiaosuduzong2 = Float.parseFloat(jiaosudu2.substring(0, jiaosudu2.length()));
			float fxiangxiang_jiaosuduzong3 = Float.parseFloat(jiaosudu3.substring(0, jiaosudu3.length()));
			double xiangxiang_jiaosuduzong = Math.pow(fxiangxiang_jiaosuduzong1* fxiangxiang_jiaosuduzong1
					+ fxiangxiang_jiaosuduzong2* fxiangxiang_jiaosuduzong2
					+ fxiangxiang_jiaosuduzong3* fxiangxiang_jiaosuduzong3,0.5);
			tvjiaosudu4.setText(df.format(xiangxiang_jiaosuduzong) + "°/s");

			jiajiaodu = jiajiaodu.substring(12, jiajiaodu.length());
		}else{
			tvjiaosudu1.setText("--");
			tvjiaosudu2.setText("--");
			tvjiaosudu3.setText("--");
			tvjiaosudu4.setText("--");
		}
		if(peizhistr.substring(5,6).equals("1")){
			float jiaodu1 = getjiaodu(jiajiaodu.substring(2, 4), jiajiaodu.substring(0, 2));
			tvjiaodu1.setText(jiaodu1 + "°");
			float jiaodu2 = getjiaodu(jiajiaodu.substring(6, 8), jiajiaodu.substring(4, 6));
			tvjiaodu2.setText(jiaodu2 + "°");
			float jiaodu3 = getjiaodu(jiajiaodu.substring(10, 12), jiajiaodu.substring(8, 10));
			tvjiaodu.setText(jiaodu3 + "°");

			jiajiaodu = jiajiaodu.substring(12, jiajiaodu.length());
		}else{
			tvjiaodu1.setText("--");
			tvjiaodu2.setText("--");
			tvjiaodu.setText("--");
		}
		if(peizhistr.substring(4,5).equals("1")){
			float fxiangxiangcichang1 = getcichang(jiajiaodu.substring(2, 4), jiajiaodu.substring(0, 2));
			tvcichang1.setText(fxiangxiangcichang1 + "uT");
			float fxiangxiangcichang2 = getcichang(jiajiaodu.substring(6, 8), jiajiaodu.substring(4, 6));
			tvcichang2.setText(fxiangxiangcichang2 + "uT");
			float fxiangxiangcichang3 = getcichang(jiajiaodu.substring(10, 12), jiajiaodu.substring(8, 10));
			tvcichang3.setText(fxiangxiangcichang3 + "uT");

			double xiangxiangcichangzong=Math.pow(fxiangxiangcichang1*fxiangxiangcichang1+fxiangxiangcichang2*fxiangxiangcichang2+fxiangxiangcichang3*fxiangxiangcichang3,0.5);
			tvcichang4.setText(df.format(xiangxiangcichangzong)+"uT");

			jiajiaodu = jiajiaodu.substring(12, jiajiaodu.length());
		}else{
			tvcichang1.setText("--");
			tvcichang2.setText("--");
			tvcichang3.setText("--");
			tvcichang4.setText("--");
		}
		if(peizhistr.substring(3,4).equals("1")){
			float siyuansu0=getsiyuansu(jiajiaodu.substring(2,4),jiajiaodu.substring(0,2));
			tvsiyuansu0.setText(siyuansu0+"");
			float siyuansu1=getsiyuansu(jiajiaodu.substring(6,8),jiajiaodu.substring(4,6));
			tvsiyuansu1.setText(siyuansu1+"");
			float siyuansu2=getsiyuansu(jiajiaodu.substring(10,12),jiajiaodu.substring(8,10));
			tvsiyuansu2.setText(siyuansu2+"");
			// This group has four fields, so 16 characters are consumed below.
			float siyuansu3=getsiyuansu(jiajiaodu.substring(14,16),jiajiaodu.substring(12,14));
			tvsiyuansu3.setText(siyuansu3+"");
			if(mGLSurfaceView!=null)
				mGLSurfaceView.xunazhuansiyuansu(siyuansu0,siyuansu1,siyuansu2,siyuansu3);
			tv_error_info.setVisibility(View.GONE);

			jiajiaodu = jiajiaodu.substring(16, jiajiaodu.length());
		}else{
			tvsiyuansu0.setText("--");
			tvsiyuansu1.setText("--");
			tvsiyuansu2.setText("--");
			tvsiyuansu3.setText("--");
			// Without these values the error label is shown, and the GL scene receives a fixed set
			// of four values instead.
			tv_error_info.setVisibility(View.VISIBLE);
			if(mGLSurfaceView!=null)
				mGLSurfaceView.xunazhuansiyuansu((float) 1.0,(float) 0.1,(float) 0.5,(float) 0.5);
		}

		if(peizhistr.substring(2,3).equals("1")){
			// Temperature takes two bytes, which is 4 characters.
			float wendu=getwebdu(jiajiaodu.substring(2,4),jiajiaodu.substring(0,2));
			tvwendu.setText(wendu+"°C");
			jiajiaodu = jiajiaodu.substring(4, jiajiaodu.length());
		}else{
			tvwendu.setText("--");
		}

		if(peizhistr.substring(1,2).equals("1")){
			// Pressure and height each take four bytes. Height comes last, so nothing is cut off
			// after it.
			float qiya=getqiya(jiajiaodu.substring(0,8),jiajiaodu.substring(0,2));
			tvqiya.setText(qiya+"KPa");
			jiajiaodu = jiajiaodu.substring(8, jiajiaodu.length());
		}else{
			tvqiya.setText("--");
		}

		if(peizhistr.substring(0,1).equals("1")){
			float gaodu=getgaodu(jiajiaodu.substring(0,8),jiajiaodu.substring(0,2));
			tvcenggao.setText(gaodu+"M");
		}else{
			tvcenggao.setText("--");
		}
	}



	/**
	 * Joins a high and a low byte, each given as two hex characters, into a signed 16-bit value
	 * and scales it by 16/32768, giving -16 up to just under 16. For example "40","00" gives
	 * 16384, which becomes 8.000. String.format follows the default locale, so a comma separator
	 * is replaced by a dot for the caller's Float.parseFloat.
	 */
	private String getjiasudu(String params1, String params2) {
		short a1 = (short) Integer.parseInt(params1, 16);
		short a2 = (short) Integer.parseInt(params2, 16);
		// a1 and a2 are 0–255, so the shift and or give 0–65535, and the short cast makes 0x8000
		// and above negative; for example FFFF becomes -1.
		short a3 = getSignInt16((short) ((a1 << 8) | a2));
		String c = String.format("%.3f", a3 / 32768.0 * 16);
		if (c.indexOf(",") != -1)
			c = c.replace(",", ".");
		return c;
	}

	/**
	 * Same decoding as getjiasudu, scaled by 2000/32768: 0x0800 = 2048 gives 125.000 and 0x8000
	 * gives -2000.000.
	 */
	private String getjiaosudu(String params1, String params2) {
		short a1 = (short) Integer.parseInt(params1, 16);
		short a2 = (short) Integer.parseInt(params2, 16);
		short a3 = getSignInt16((short) ((a1 << 8) | a2));
		String c = String.format("%.3f", a3 / 32768.0 * 2000);
		if (c.indexOf(",") != -1)
			c = c.replace(",", ".");
		return c;
	}


	/**
	 * Scales by 180/32768 and rounds to two decimals half-up; 0xC000 is -16384, which gives -90.0.
	 */
	private float getjiaodu(String params1, String params2) {
		short a1 = (short) Integer.parseInt(params1, 16);
		short a2 = (short) Integer.parseInt(params2, 16);
		short a3 = getSignInt16((short) ((a1 << 8) | a2));
		float c = (a3 / 32768.0f * 180);
		// new BigDecimal(float) works on the float's exact binary value, so the rounding acts on
		// that value rather than on its printed decimal form.
		BigDecimal bd = new BigDecimal(c);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Divides by 120: 0x00F0 = 240 gives 2.0, rounded to two decimals.
	 */
	private float getcichang(String params1, String params2) {
		short a1 = (short) Integer.parseInt(params1, 16);
		short a2 = (short) Integer.parseInt(params2, 16);
		short a3 = getSignInt16((short) ((a1 << 8) | a2));
		float c = (a3 / 120f);
		BigDecimal bd = new BigDecimal(c);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Divides by 100: 0x0A28 = 2600 gives 26.0, and 0xFF9C = -100 gives -1.0.
	 */
	private float getwebdu(String params1, String params2) {
		short a1 = (short) Integer.parseInt(params1, 16);
		short a2 = (short) Integer.parseInt(params2, 16);
		short a3 = getSignInt16((short) ((a1 << 8) | a2));
		float c = (a3 / 100f);
		BigDecimal bd = new BigDecimal(c);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Four little-endian bytes are reversed into a big-endian hex string before parsing. The value
	 * is read as a signed 32-bit int. The scale is 72000 / 2^26, so 0x04000000 gives
	 * 72000 / 64 = 1125.0.
	 */
	private float getgaodu(String gaodu, String gaoduzhang) {
		String gaoduxiao= gaodu.substring(6,8)+ gaodu.substring(4,6)+ gaodu.substring(2,4)+ gaodu.substring(0,2);
		// Parsing as a long and casting to int keeps the sign: "000000FC" reverses to FC000000,
		// which is -67108864 and gives -72000.0.
		float c = ((int) Long.parseLong(gaoduxiao,16) * (72000.0f / (65536 * 1024)));
		BigDecimal bd = new BigDecimal(c);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Reverses the four little-endian bytes as getgaodu does, scales by 16000/2^26 and then
	 * divides by 1000. "00000004" becomes 0x04000000 = 2^26, which gives 16000 and then 16.0.
	 * Integer.parseInt accepts only values up to 7FFFFFFF here, so a reversed string with the top
	 * bit set throws NumberFormatException.
	 */
	private float getqiya(String gaodu, String gaoduzhang) {
		String gaoduxiao= gaodu.substring(6,8)+ gaodu.substring(4,6)+ gaodu.substring(2,4)+ gaodu.substring(0,2);
		float c = (Integer.parseInt(gaoduxiao,16) * (16000.0f / (65536 * 1024)));
		BigDecimal bd = new BigDecimal(c/1000f);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}


	/**
	 * Divides by 32768, so results lie in [-1, 1); 0x4000 gives 0.5 and 0x8000 gives -1.0, each
	 * rounded to two decimals.
	 */
	private float getsiyuansu(String params1, String params2) {
		short a1 = (short) Integer.parseInt(params1, 16);
		short a2 = (short) Integer.parseInt(params2, 16);
		short a3 = getSignInt16((short) ((a1 << 8) | a2));
		float c = (a3 / 32768.0f);
		BigDecimal bd = new BigDecimal(c);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}


	@Override
	protected void onResume() {
		super.onResume();
		isshow = true;
		peizhistr = "0";
		BLEListActivity.getInstance().sendDataByMAC(strNowDevMac, "FAFB0319011AFCFD");
	}
	@Override
	protected void onPause() {
		super.onPause();
		isshow = false;
		peizhistr = "0";
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		ClientManager.getClient().disconnect(strNowDevMac);
	}
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
		}
	};
	/**
	* 16位二进制数转补码.
	* @param b
	* @return short
	*/
	public short getSignInt16(short b) {
		b &= 0xFFFF;
		return (short) (((b & 0x8000) != 0) ? (0x8000 | b) : (0x7FFF & b));
	}
}
