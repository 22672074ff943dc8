// Part of the Baidu SDK stand-in (not in the SDK): the place list in Beijing that location, search and
// the offline map answer from.
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Places {
	public static final String PROVINCE = "北京市";
	public static final String CITY = "北京市";
	public static final String CITY_CODE = "131";

	/** name, district, street, latitude, longitude */
	private static final Object[][] LIST = {
		{ "长安大厦", "东城区", "东长安街12号", 39.9075, 116.4040 },
		{ "东华门小区", "东城区", "东华门大街45号", 39.9150, 116.4035 },
		{ "金桥购物中心", "东城区", "王府井大街201号", 39.9160, 116.4110 },
		{ "建国门公交站", "东城区", "建国门内大街3号", 39.9080, 116.4350 },
		{ "和平里医院", "东城区", "和平里北街18号", 39.9560, 116.4170 },
		{ "西单商厦", "西城区", "西单北大街120号", 39.9100, 116.3740 },
		{ "金融街大酒店", "西城区", "金融大街9号", 39.9160, 116.3580 },
		{ "德胜门小区", "西城区", "德胜门外大街6号", 39.9470, 116.3790 },
		{ "月坛公园南门", "西城区", "月坛南街1号", 39.9120, 116.3480 },
		{ "北京西站", "丰台区", "莲花池东路118号", 39.8940, 116.3220 },
		{ "北京南站", "丰台区", "永外车站路12号", 39.8650, 116.3780 },
		{ "六里桥客运站", "丰台区", "西三环南路28号", 39.8880, 116.3140 },
		{ "方庄购物中心", "丰台区", "蒲方路16号", 39.8640, 116.4290 },
		{ "丰台南路小区", "丰台区", "丰台南路50号", 39.8520, 116.2870 },
		{ "国贸中心", "朝阳区", "建国门外大街1号", 39.9090, 116.4590 },
		{ "三里屯广场", "朝阳区", "工体北路19号", 39.9330, 116.4540 },
		{ "朝阳公园西门", "朝阳区", "朝阳公园路6号", 39.9420, 116.4710 },
		{ "双井家园", "朝阳区", "广渠路33号", 39.8940, 116.4610 },
		{ "亚运村小区", "朝阳区", "安立路60号", 39.9850, 116.4090 },
		{ "望京花园", "朝阳区", "望京街10号", 39.9960, 116.4700 },
		{ "首都机场T3航站楼", "顺义区", "机场南线1号", 40.0520, 116.6100 },
		{ "中关村科技大厦", "海淀区", "中关村大街27号", 39.9830, 116.3150 },
		{ "海淀图书城", "海淀区", "海淀西大街36号", 39.9820, 116.3060 },
		{ "五道口商城", "海淀区", "成府路28号", 39.9930, 116.3380 },
		{ "紫竹院小区", "海淀区", "紫竹院路68号", 39.9450, 116.3160 },
		{ "公主坟商场", "海淀区", "复兴路15号", 39.9070, 116.3110 },
		{ "上地软件园", "海淀区", "上地信息路8号", 40.0400, 116.3050 },
		{ "鲁谷大厦", "石景山区", "鲁谷路74号", 39.9030, 116.2350 },
		{ "通州新华商场", "通州区", "新华大街101号", 39.9080, 116.6560 },
		{ "回龙观社区医院", "昌平区", "回龙观西大街2号", 40.0760, 116.3360 },
		{ "亦庄科技园", "大兴区", "荣华中路22号", 39.7950, 116.5060 },
	};

	public static int count() {
		return LIST.length;
	}

	public static String name(int i) {
		return (String) LIST[i][0];
	}

	public static String district(int i) {
		return (String) LIST[i][1];
	}

	public static String street(int i) {
		return (String) LIST[i][2];
	}

	public static String address(int i) {
		return CITY + district(i) + street(i);
	}

	public static LatLng location(int i) {
		return new LatLng((Double) LIST[i][3], (Double) LIST[i][4]);
	}

	/** the device position: system property stub.location ("lat,lng"), else the first line of stubs/baidu-places.txt, else the first place */
	public static LatLng here() {
		String s = System.getProperty("stub.location");
		if (s == null) {
			try {
				s = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/baidu-places.txt")).get(0);
			} catch (Exception e) {
				return location(0);
			}
		}
		String[] p = s.trim().split("\\s*,\\s*");
		return new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
	}

	/** great-circle distance in metres */
	public static double distance(LatLng a, LatLng b) {
		double r = Math.PI / 180;
		double h = Math.pow(Math.sin((b.latitude - a.latitude) * r / 2), 2) + Math.cos(a.latitude * r)
				* Math.cos(b.latitude * r) * Math.pow(Math.sin((b.longitude - a.longitude) * r / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** indexes of the places within maxMetres of p, nearest first */
	public static List<Integer> near(final LatLng p, double maxMetres) {
		List<Integer> l = new ArrayList<Integer>();
		for (int i = 0; i < LIST.length; i++) {
			if (distance(p, location(i)) <= maxMetres) {
				l.add(i);
			}
		}
		Collections.sort(l, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(distance(p, location(a)), distance(p, location(b)));
			}
		});
		return l;
	}

	/** whether a city name given by a caller means the list's city ("北京", "北京市") */
	public static boolean inCity(String city) {
		return city == null || city.length() == 0 || CITY.replace("市", "").equals(city.replace("市", ""));
	}
}
