package com.daltelin.control;

import com.google.gson.Gson;
import com.daltelin.bean.InteractionFriendlyNameBean;
import com.daltelin.bean.Member;
import com.daltelin.main.IALog;
import com.daltelin.main.OnInterActionListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * Tracks peers that announce the description path. Members are keyed by USN, or by the uid inside
 * the friendly name when the USN changes. All access to memberList and lastList goes through
 * mLock.
 */
public class MyControlPoint extends ControlPoint implements NotifyListener, SearchResponseListener {

	/**
	 * A gap this long between refreshes (20 s) is only logged. It has no other effect.
	 */
	private static final long CAUTION_GAP = 20 * 1000L;
	/**
	 * A member silent for 180000 ms (3 min) is dropped, but only when this device's own notify
	 * arrives.
	 */
	private static final long STUDENT_OFFLINE_TIME = 3 * 60 * 1000L;
	private HashSet<Member> memberList = new HashSet<Member>();
	private HashSet<Member> lastList = new HashSet<Member>();
	private Object mLock = new Object();
	private Gson mGson = new Gson();
	private OnInterActionListener mListener;

	public MyControlPoint(OnInterActionListener listener) {
		super(8008, 8058, HostInterface.getInetAddress(1, null));
		mListener = listener;
		addSearchResponseListener(this);
		addNotifyListener(this);
	}

	@Override
	public void deviceSearchResponseReceived(SSDPPacket packet) {
	}

	@Override
	public void deviceNotifyReceived(SSDPPacket packet) {
		findMember(packet);
	}

	/**
	 * Accepts only root-device notices whose location holds the description path and the sender's
	 * own address.
	 */
	private boolean isSSDPLegal(SSDPPacket ssdp) {
		return ssdp.getLocation().contains("/ks_ia_desc.xml") && ssdp.getUSN().contains("upnp:rootdevice")
				&& ssdp.getLocation().contains(ssdp.getRemoteAddress());
	}

	private void findMember(SSDPPacket packet) {
		try {
			if (!isSSDPLegal(packet)) {
				return;
			}
			if (!packet.getRemoteAddress().equalsIgnoreCase(packet.getLocalAddress())) {
				IALog.d("deviceFound(" + packet.getUSN() + ", " + packet.getRemoteAddress() + ", " + packet.getLocation() + ")");
				addOrUpdate(memberList, packet);
			} else {
				// Own announcement: use it as the moment to drop members that went silent
				IALog.d("selfFound(" + packet.getUSN() + ", " + packet.getRemoteAddress() + ", " + packet.getLocation() + ")");
				deleteMember(memberList);
			}
		} catch (Exception e) {
			try {
				IALog.d(e.getClass().getSimpleName() + ", trace:" + e.getStackTrace()[0].toString() + ", msg:" + e.getMessage());
			} catch (Exception e2) {
			}
		}
	}

	private boolean addOrUpdate(HashSet<Member> memberList, SSDPPacket packet) throws Exception {
		synchronized (mLock) {
			Member target = null;
			for (Member member : memberList) {
				if (member.getUsn().equals(packet.getUSN())) {
					target = member;
					break;
				}
			}
			// For an unknown USN, the description is downloaded while mLock is held, so other
			// callers wait for that HTTP read.
			if (target == null) {
				target = createNewMember(packet);
				InteractionFriendlyNameBean bean = praseFriendlyNameBean(target);
				// Matches the literal text "uid":"value" in stored names. With no parsable uid it
				// searches for "uid":"". Different JSON spacing would not match.
				String uid = "\"uid\":\"" + (bean == null || bean.getUid() == null ? "" : bean.getUid()) + "\"";
				Member modify = null;
				// A known member with the same uid that came back under a new USN is updated in place
				for (Member member : memberList) {
					String friendlyName = member.getFriendlyName();
					if (friendlyName != null && friendlyName.contains(uid)) {
						modify = member;
						modify.setUsn(target.getUsn());
						modify.setIp(target.getIp());
						modify.setFriendlyName(target.getFriendlyName());
						IALog.d("memberUpdated(" + modify.getIp() + ", " + modify.getFriendlyName() + ")");
						break;
					}
				}
				if (modify == null) {
					memberList.add(target);
					IALog.d("memberAdded(" + target.getIp() + ", " + target.getFriendlyName() + ")");
				} else {
					target = modify;
				}
				// The listener is called while mLock is still held.
				setMemberChanged(true);
			}
			long lastTime = target.getLastTime();
			target.setLastTime(System.currentTimeMillis());
			// For a newly added member this is near zero, because createNewMember just set
			// lastTime.
			long caution = target.getLastTime() - lastTime;
			if (caution > CAUTION_GAP) {
				IALog.d("memberRefreshGapCaution(" + target.getIp() + ", " + (caution / 1000) + ")");
			}
		}
		return true;
	}

	private void deleteMember(HashSet<Member> memberList) {
		synchronized (mLock) {
			HashSet<Member> tempList = new HashSet<Member>();
			for (Member member : memberList) {
				// Example: last seen at 10000 ms, now 190000 ms, gap 180000, so the member is
				// removed.
				if (System.currentTimeMillis() - member.getLastTime() >= STUDENT_OFFLINE_TIME) {
					IALog.d("memberDeleted(" + member.getIp() + ", " + member.getFriendlyName() + ")");
				} else {
					tempList.add(member);
				}
			}
			// tempList is a subset, so a size difference means at least one member was removed.
			if (tempList.size() != memberList.size()) {
				memberList.clear();
				memberList.addAll(tempList);
				setMemberChanged(true);
			}
		}

	}

	public HashSet<Member> getMemberList() {
		synchronized (mLock) {
			// Returns a copy, so callers can iterate without holding the lock.
			return new HashSet<Member>(memberList);
		}
	}

	public void clearMemberList() {
		synchronized (mLock) {
			memberList.clear();
		}
	}

	@Override
	public void search() {
		compare();
		super.search();
	}

	@Override
	public void search(String target) {
		compare();
		super.search(target);
	}

	private void compare() {
		synchronized (mLock) {
			mListener.onLoadingCompare(memberList.size() , lastList.size());
			// Only counts are compared. Replacing one member with another leaves the size equal
			// and triggers no callback here.
			if (memberList.size() != lastList.size()) {
				lastList.clear();
				for (Member eMember : memberList) {
					lastList.add(eMember);
				}
				mListener.onMemberChanged(getFriendlyNameList());
			}
		}
	}

	/**
	 * Reads memberList without locking. The callers in this class hold mLock.
	 */
	private List<String> getFriendlyNameList() {
		List<String> list = new ArrayList<String>();
		for (Member eMember : memberList) {
			list.add(eMember.getFriendlyName());
		}
		return list;
	}

	public void setMemberChanged(boolean changed) {
		if (changed && mListener != null) {
			mListener.onMemberChanged(getFriendlyNameList());
		}
	}

	/**
	 * Returns null when the friendly name is not valid JSON for the bean.
	 */
	private InteractionFriendlyNameBean praseFriendlyNameBean(Member member) {
		InteractionFriendlyNameBean b = null;
		try {
			b = mGson.fromJson(member.getFriendlyName(), InteractionFriendlyNameBean.class);
		} catch (Exception e) {
		}
		return b;
	}

	private Member createNewMember(SSDPPacket packet) throws Exception {
		Member target = new Member();

		String url = packet.getLocation().toString();
		IALog.d("read " + url);
		// Blocking fetch of the peer's description. Exceptions propagate to findMember.
		Device d = new Device(new URL(url).openStream());
		IALog.d("end read" );
		target.setFriendlyName(d.getFriendlyName().toString());

		target.setIp(packet.getRemoteAddress().toString());
		target.setUsn(packet.getUSN().toString());
		target.setLastTime(System.currentTimeMillis());
		return target;
	}
}
