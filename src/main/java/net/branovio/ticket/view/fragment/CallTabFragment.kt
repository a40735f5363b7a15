/*
 * Runs a dial-pad tab for a call-center agent. It builds a number from key presses or a picked
 * contact, checks the agent's status on the server before calling out, and shows that status with
 * an icon level, two texts and a Boolean tag on tvOperation. Status comes from
 * ApiClient.getAgentStatus: once when the view is created, on each resume, on a SWITCH_SIP_NUM
 * event, and every minute from a Timer while the fragment is resumed. Dialing runs dialNumber,
 * then loadOutgoingNumber, then chooseOutgoingNum, then placeCall, and each step starts from a
 * callback of the one before. Sign-in, sign-out and SIP registration are shared by the status
 * checks, which read the work value, sign type and chosen outgoing number from ObjectPrefs.
 */
package net.branovio.ticket.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.OnClick

import java.lang.reflect.Method
import java.util.Timer
import java.util.TimerTask

import net.branovio.ticket.R
import net.branovio.ticket.activity.CallSettingActivity
import net.branovio.ticket.base.BaseFragment
import com.bumptech.glide.Glide
import net.branovio.ticket.base.AuthSession
import net.branovio.ticket.model.AgentSignType
import net.branovio.ticket.model.AgentStatus
import net.branovio.ticket.model.BusyTypeV0
import net.branovio.ticket.navigator.CallWaitingNavigator
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.pjsua.SipAccountManager
import net.branovio.ticket.pjsua.SipCallListener
import net.branovio.ticket.util.ActiveCallHelper
import net.branovio.ticket.util.EventType
import net.branovio.ticket.util.MessageEvent
import net.branovio.ticket.util.ObjectPrefs
import net.branovio.ticket.util.ToastUtil
import net.branovio.ticket.view.activity.CallWaitingActivity
import net.branovio.ticket.view.custom.MessageDialog

import ru.alexbykov.nopermission.PermissionHelper

/**
 * The Boolean in tvOperation.tag links the status handlers to the click handler: status code
 * writes it, and onViewClicked reads it to pick between refreshAgentStatus(true) and
 * ensureAgentReady.
 */
class CallTabFragment : BaseFragment() {


    /**
     * ButterKnife binds these views. ivStatus only receives image levels 0, 1 and 2, set in
     * updateStatusView and refreshAgentStatus.
     */
    @BindView(R.id.iv_status)
    lateinit var ivStatus: ImageView
    @BindView(R.id.tv_status)
    lateinit var tvStatus: TextView
    /**
     * Its tag is true after status "0" or "10", and after a non-manual refresh finds agType "1".
     * In every other handled case it is false.
     */
    @BindView(R.id.tv_operation)
    lateinit var tvOperation: TextView
    @BindView(R.id.iv_setting)
    lateinit var ivSetting: ImageView
    /**
     * The soft keyboard is suppressed on this field, so only the keypad keys, the delete icon and
     * the contact picker change its text.
     */
    @BindView(R.id.et_target_num)
    lateinit var etTargetNum: EditText
    /**
     * The text watcher in initViews shows this icon only while the field holds at least one
     * character.
     */
    @BindView(R.id.iv_delete)
    lateinit var ivDelete: ImageView
    @BindView(R.id.num_0)
    lateinit var numZero: View
    /**
     * It is disabled while dialNumber waits for the status reply, and re-enabled in both
     * callbacks.
     */
    @BindView(R.id.btn_dial)
    lateinit var btnDial: ImageView
    @BindView(R.id.avatar)
    lateinit var ivAvatar: ImageView
    /**
     * Created lazily by startStatusPolling and set back to null by stopStatusPolling, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Built on first access, which is the contacts icon click. onRequestPermissionsResult forwards
     * results to this same instance so its callbacks fire.
     */
    private val permissionHelper: PermissionHelper by lazy { PermissionHelper(this) }
    /**
     * onActivityResult matches this code to know the result came from the contact picker.
     */
    private val contactPickRequestCode: Int = 100

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_tab_call
    }

    /**
     * The first status fetch can open the signed-in-elsewhere dialog or register SIP. The later
     * fetches from onResume and polling run with isManual false and only update the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAgentStatus()
        initViews()
    }

    /**
     * CHANGE_USER_INFO and RELOGIN reload the avatar from the current session user. SWITCH_SIP_NUM
     * re-reads status without dialogs or SIP registration. Other event types are ignored.
     */
    override fun onEvent(event: MessageEvent) {
        when (event.type) {
            EventType.CHANGE_USER_INFO, EventType.RELOGIN -> {
                Glide.with(context!!).load(AuthSession.getInstance().user.avatar).placeholder(R.mipmap.ic_default_avatar).into(ivAvatar)
            }

            EventType.SWITCH_SIP_NUM -> {
                refreshAgentStatus(false)
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The polling task runs with delay 0, so each resume fetches status twice in a row: once here
     * and once from the first timer run.
     */
    override fun onResume() {
        super.onResume()
        refreshAgentStatus(false)
        startStatusPolling()
    }

    /**
     * Stopping here means no status requests run while the tab is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        stopStatusPolling()
    }

    /**
     * Sets up the view state that does not depend on the server: keyboard suppression, the delete
     * icon, the avatar and the long-press on zero.
     */
    private fun initViews() {
        disableSoftInput()
        ivDelete.visibility = View.GONE
        val userInfo = AuthSession.getInstance().user
        Glide.with(context!!).load(userInfo.avatar).placeholder(R.mipmap.ic_default_avatar).into(ivAvatar)
        etTargetNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun afterTextChanged(editable: Editable) {
                if (editable.isEmpty()) {
                    ivDelete.visibility = View.GONE
                } else {
                    ivDelete.visibility = View.VISIBLE
                }
            }
        })
        // A long press on "0" inserts "+"
        numZero.setOnLongClickListener(object : View.OnLongClickListener {
            // Returning true consumes the long press. setText resets the caret, so it is moved
            // just past the "+". For example, "12" with the caret at 1 becomes "1+2" with the
            // caret at 2.
            override fun onLongClick(view: View): Boolean {
                val index = etTargetNum.selectionStart
                val editable = etTargetNum.text
                editable.insert(index, "+")
                etTargetNum.setText(editable)
                etTargetNum.setSelection(index + 1)
                return true
            }
        })
    }

    // Keeps the system keyboard hidden while the number field has focus
    @SuppressLint("ObsoleteSdkInt")
    fun disableSoftInput() {
        // Up to API 10, TYPE_NULL blocks the keyboard. Later versions call both hidden-or-public
        // method names by reflection. getMethod finds only public methods, so a missing name
        // throws. Each call has its own try, so a failure on the first name does not skip the
        // second.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            etTargetNum.inputType = InputType.TYPE_NULL
        } else {
            val cls = EditText::class.java
            var method: Method
            try {
                method = cls.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(etTargetNum, false)
            } catch (e: Exception) {
            }
            try {
                method = cls.getMethod("setSoftInputShownOnFocus", Boolean::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(etTargetNum, false)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Every key view must carry a String tag holding the character it types, because the key
     * branch casts view.tag to String.
     */
    @OnClick(R.id.num_1, R.id.num_mi, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_0, R.id.num_jing, R.id.iv_delete, R.id.tv_operation, R.id.btn_dial, R.id.iv_get_contacts, R.id.iv_setting)
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_mi, R.id.num_jing -> {
                val index = etTargetNum.selectionStart
                val editable = etTargetNum.text
                // When the caret sits at index 20, the key press inserts nothing. Other positions
                // insert at the caret and move it one step right, so "5551" with the caret at 3
                // becomes "55521" with the caret at 4.
                if (index == 20) {
                    return
                }
                val content = view.tag as String
                editable.insert(index, content)
                etTargetNum.setText(editable)
                etTargetNum.setSelection(index + 1)
            }

            R.id.iv_get_contacts -> {
                // The picker opens only after READ_CONTACTS is granted. A refusal shows a toast
                // instead.
                permissionHelper.check(Manifest.permission.READ_CONTACTS)
                        .onSuccess(Runnable { openContactPicker() })
                        .onDenied(Runnable { showContactsDenied() })
                        .run()
            }

            // Removes the one character before the caret. With "123" and the caret at 2 the result
            // is "13" with the caret at 1. With the caret at 0 nothing changes.
            R.id.iv_delete -> {
                val editable = etTargetNum.text
                val selectIndex = etTargetNum.selectionStart
                ActiveCallHelper.getInstance().log(selectIndex)
                if (editable.isNotEmpty() && selectIndex > 0) {
                    val text = etTargetNum.text
                    text.delete(selectIndex - 1, selectIndex)
                    etTargetNum.setText(text)
                    etTargetNum.setSelection(selectIndex - 1)
                }
            }

            R.id.btn_dial -> {
                // Spaces are removed before the length check. "1 2" becomes "12", which is shorter
                // than 3, so no call starts.
                val phoneNum = etTargetNum.text.toString().replace(" ", "")
                if (phoneNum.length >= 3) {
                    dialNumber(phoneNum)
                }
            }

            R.id.tv_operation -> {
                // A missing tag counts as false, so before any status reply the operation click
                // goes to ensureAgentReady.
                var signedElsewhere = false
                if (view.tag != null) {
                    signedElsewhere = view.tag as Boolean
                }
                if (signedElsewhere) {
                    refreshAgentStatus(true)
                } else {
                    ensureAgentReady()
                }

            }

            R.id.iv_setting -> {
                ivSetting.isEnabled = false
                startActivity(Intent(context, CallSettingActivity::class.java))
                ivSetting.isEnabled = true
            }
        }
    }

    /**
     * A cancelled pick, missing data or a contact without a number leaves the field unchanged.
     * Otherwise the field is replaced by the contact's first number, with the caret at its end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == contactPickRequestCode) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return
            }
            val contactArray = readContact(data.data)
            if (contactArray == null || contactArray[1] == null) {
                return
            }
            etTargetNum.setText(contactArray[1])
            etTargetNum.setSelection(contactArray[1]!!.length)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens the system contact list. The chosen contact URI comes back through onActivityResult.
     */
    private fun openContactPicker() {
        val phoneData = ContactsContract.Contacts.CONTENT_URI
        val intent = Intent(Intent.ACTION_PICK, phoneData)
        startActivityForResult(intent, contactPickRequestCode)
    }

    private fun showContactsDenied() {
        Toast.makeText(context, "拒绝访问联系人", Toast.LENGTH_SHORT).show()
    }

    // Returns the picked contact's name and first phone number
    private fun readContact(uri: Uri?): Array<String?>? {
        // Slot 0 holds the display name and slot 1 the first phone number. The only caller reads
        // slot 1.
        val contactArray = arrayOfNulls<String>(2)
        val contentResolver: ContentResolver = activity!!.contentResolver
        val contactCursor = contentResolver.query(uri!!, null, null, null, null)
        // On a fresh cursor moveToNext moves to the first row. An empty result returns null and
        // closes the cursor.
        if (contactCursor != null && contactCursor.moveToNext()) {
            contactCursor.moveToFirst()
            val index = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            contactArray[0] = contactCursor.getString(index)
            val idColumn = contactCursor.getColumnIndex(ContactsContract.Contacts._ID)
            val id = contactCursor.getString(idColumn)

            // Looks up phone rows by the contact's _ID and reads only the first one.
            val phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", arrayOf(id), null)
            // A contact without a stored number leaves the number null.
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                val phoneNumberColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                contactArray[1] = phoneCursor.getString(phoneNumberColumn)
            }

            if (phoneCursor != null) {
                phoneCursor.close()
            }
            contactCursor.close()
            return contactArray
        } else {
            contactCursor?.close()
            return null

        }
    }

    /**
     * A call goes on only when agType is not "1" and agSta is "1" or "2". The branches are checked
     * in order, so agType "1" gives the sign-in toast whatever agSta is. A null status falls into
     * the abnormal-status branch, and later branches rely on status being non-null.
     */
    private fun dialNumber(number: String){
        btnDial.isEnabled = false
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.getAgentStatus(work, object : ApiCallback<AgentStatus> {

            override fun onSuccess(status: AgentStatus?) {
                when {
                    status?.agType == "1" -> {
                        showToast("请进行签入后，再进行操作")
                    }
                    status?.agSta == null -> {
                        showToast("当前坐席状态异常，请稍后再试")
                    }
                    status.agSta == "10" -> {
                        showToast("请进行签入后，再进行操作")
                    }

                    status.agSta == "1" || status.agSta == "2" -> {
                        loadOutgoingNumber(number)
                    }

                    status.agSta == "0" -> {
                        showToast("请进行签入后，再进行操作")
                    }

                    status.agSta == "4" -> {
                        showToast("当前线路正忙，请稍后再试")
                    }

                    status.agSta == "5" -> {
                        showToast("当前为事后处理时间，请稍后再试")
                    }

                    else -> {
                        showToast("当前坐席状态异常，请稍后再试")
                    }
                }
                // loadOutgoingNumber is asynchronous, so the button comes back as soon as the
                // status is handled, before the outgoing-number request finishes.
                btnDial.isEnabled = true
            }

            override fun onError(error: ApiError) {
                ToastUtil.showShortApp(error.msg)
                btnDial.isEnabled = true
            }
        })
    }
    /**
     * callerNum is the outgoing number from chooseOutgoingNum.
     */
    private fun placeCall(number: String, callerNum: String) {
        showLoading()
        val curNum = ObjectPrefs.getObject("", "") as String
        var type = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
        // A SIP number is sent to the server only when the sign type is SIP and the stored value
        // is not blank. Phone mode always sends "".
        val sipNum = if (!curNum.isNullOrBlank() && type == AgentSignType.SIP.type) curNum else ""
        // In SIP mode with an unregistered SIP account, no call is placed: the waiting screen
        // opens and the agent is signed out.
        val isDisconnect = curNum.isNotEmpty() && type == AgentSignType.SIP.type && !SipAccountManager.isRegistered()
        if (isDisconnect) {
            hideLoading()
            CallWaitingNavigator.navigate(context!!, "")
            signOut()
        } else {
            val work = ObjectPrefs.getObject("work", "") as String
            ApiClient.callOut(work, number, callerNum, sipNum, object : ApiCallback<String> {
                // After the server accepts the call, SIP mode dials locally through
                // SipAccountManager, while phone mode opens CallWaitingActivity. Both clear the
                // number field.
                override fun onSuccess(result: String?) {
                    hideLoading()
                    if (type == AgentSignType.SIP.type) {
                        SipAccountManager.instance.makeCall(number)
                    } else {
                        startActivity(Intent(context, CallWaitingActivity::class.java))
                    }
                    etTargetNum.setText("")
                }

                override fun onError(error: ApiError) {
                    hideLoading()
                    // Error code 4 gets a fixed no-outbound-permission message. Other errors show
                    // the server's message.
                    if (error.code == 4) {
                        showToast("您没有外呼权限，请联系管理员开通")
                    } else {
                        showToast(error.msg)
                    }
                }
            })
        }
    }
    /**
     * Keeps the saved "outgoint_num" while the server still offers it. Otherwise it saves and
     * returns the first offered number. With saved "B" and offers ["A","C"], "A" is saved and
     * returned. An empty list returns the saved value unchanged.
     */
    private fun chooseOutgoingNum(numbers: List<String>): String {
        var curNum = ObjectPrefs.getObject("outgoint_num", "") as String
        if (containsNumber(numbers, curNum)) {
            return curNum
        }
        if (numbers.isNotEmpty()) {
            curNum = numbers[0]
            ObjectPrefs.put("outgoint_num", curNum)
        }
        return curNum
    }
    /**
     * Linear exact-match search, the same result as numbers.contains(curNum).
     */
    private fun containsNumber(numbers: List<String>, curNum: String): Boolean {
        for (value in numbers) {
            if (curNum == value) {
                return true
            }
        }
        return false
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    /**
     * Status check run once when the view is created. For "1" and "2", agType "1" opens the
     * signed-in-elsewhere dialog. Otherwise the view is updated, and SIP is registered when the
     * sign type is SIP and the agent id is not empty. A null status reaches the else branch and
     * shows the abnormal-status toast.
     */
    private fun loadAgentStatus() {
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.getAgentStatus(work, object : ApiCallback<AgentStatus> {
            override fun onSuccess(status: AgentStatus?) {
                when (status?.agSta) {
                    "1" -> {
                        if (status!!.agType == "1") {
                            showSignInDialog(true)
                        } else {
                            setAgentStatus(status.agSta)

                            val vccAccount = ObjectPrefs.getObject("", "") as String
                            val agentId = ObjectPrefs.getObject("", "") as String
                            val signtype = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
                            if ( !TextUtils.isEmpty(agentId) && signtype == AgentSignType.SIP.type) {
                                registerSipAccount(vccAccount, agentId)
                            }
                        }

                    }

                    "2"-> {
                        if (status!!.agType == "1") {
                            showSignInDialog(true)
                        } else {
                            // For "2", status.reason is passed as the busy id that
                            // updateStatusView resolves to a reason text.
                            updateStatusView(status.agSta, status.reason)

                            val vccAccount = ObjectPrefs.getObject("", "") as String
                            val agentId = ObjectPrefs.getObject("", "") as String
                            val signtype = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
                            if ( !TextUtils.isEmpty(agentId) && signtype == AgentSignType.SIP.type) {
                                registerSipAccount(vccAccount, agentId)
                            }
                        }
                    }


                    "0","10" -> {
                        setAgentStatus(status!!.agSta)
                    }

                    "4", "5" -> {
                        setAgentStatus(status!!.agSta)
                    }

                    else -> showToast("当前坐席状态异常，请稍后再试")
                }
            }

            override fun onError(error: ApiError) {
                showToast(error.msg)
            }
        })
    }

    /**
     * busyId must parse as a Long. The matched reason is shown in tvStatus and stored under
     * "call_busy_value". No match or a request error clears both.
     */
    private fun updateBusyReason(busyId: String) {
        val company = ObjectPrefs.getObject("company", "") as String
        ApiClient.getBusyTypes(company, object : ApiCallback<List<BusyTypeV0>> {
            override fun onSuccess(result: List<BusyTypeV0>?) {
                val id = busyId.toLong()
                val reason = findBusyReason(result!!, id)
                if (!TextUtils.isEmpty(reason)) {
                    tvStatus.text = reason
                    ObjectPrefs.put("call_busy_value", reason)
                } else {
                    tvStatus.text = ""
                    ObjectPrefs.put("call_busy_value", "")
                }
            }

            override fun onError(error: ApiError) {
                tvStatus.text = ""
                ObjectPrefs.put("call_busy_value", "")
            }
        })
    }
    /**
     * Returns the stat_reason of the first entry whose id equals busyId, or "" when none matches.
     * With ids [3, 7] and busyId 7, it returns the second entry's reason.
     */
    private fun findBusyReason(busyTypes: List<BusyTypeV0>, busyId: Long): String {
        var reason = ""
        for (busyType in busyTypes) {
            if (busyType.id == busyId) {
                reason = busyType.stat_reason
                break
            }
        }
        return reason
    }
    /**
     * Shorthand for updateStatusView with an empty busy id, for callers that do not pass status
     * "2".
     */
    private fun setAgentStatus(status: String?) {
        updateStatusView(status, "")
    }
    /**
     * Image levels: "1" gives 0; "2", "4" and "5" give 1; "0" and "10" give 2. The tag is true
     * only for "0" and "10", so the next operation click asks to sign in. Any other status leaves
     * the view as it was.
     */
    private fun updateStatusView(status: String?, busyId: String?) {
        if (status == "1") {
            ivStatus.setImageLevel(0)
            tvStatus.text = ""
            tvOperation.text = ""
            tvOperation.tag = false

        } else if (status == "2") {
            ivStatus.setImageLevel(1)
            tvOperation.text = ""
            tvOperation.tag = false
            // Only status "2" fetches a busy reason. tvStatus is filled later, when that request
            // returns.
            updateBusyReason(busyId!!)

        } else if (status == "0" || status =="10") {
            ivStatus.setImageLevel(2)
            tvStatus.text = ""
            tvOperation.text = ""
            tvOperation.tag = true

        } else if (status == "4" || status == "5") {
            ivStatus.setImageLevel(1)
            tvStatus.text = ""
            tvOperation.text = ""
            tvOperation.tag = false
        }
    }

    /**
     * true shows the signed-in-elsewhere message and signs in with signInWithBoundPhone. false
     * shows the not-signed-in message and uses signInWithSmsPhone.
     */
    fun showSignInDialog(showBind: Boolean) {
        MessageDialog(activity!!).init().setTitle("").setMessage(if (showBind)
            "您的账号已在其他地方签入" else "当前是未签入状态，是否重新签入").setNegativeButton("").setPositiveButton("", View.OnClickListener {

            if (showBind) {
                signInWithBoundPhone()
            } else {
                signInWithSmsPhone()
            }

        }).show()
    }
    /**
     * Needs a non-blank SMS phone on the session user, and in SIP mode a non-blank account value.
     * On success it may register SIP, then shows status "1". Error code 8 asks for a phone number
     * to be added in the admin console.
     */
    fun signInWithSmsPhone() {

        val vccAccount = ObjectPrefs.getObject("", "") as String
        val signtype = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
        val smsPhone = AuthSession.getInstance().user.user_sms_phone
        val work = ObjectPrefs.getObject("work", "") as String
        if (smsPhone.isNullOrBlank()) {
            showToast("绑定电话号码不能为空")
            return
        }
        if (vccAccount.isNullOrBlank() && signtype == AgentSignType.SIP.type) {
            showToast("分机号不能为空")
            return

        }
        ApiClient.signIn(work, smsPhone, object : ApiCallback<Any> {
            override fun onSuccess(result: Any?) {
                if (!vccAccount.isNullOrBlank() && signtype == AgentSignType.SIP.type) {
                    registerSipAccount(ObjectPrefs.getObject("", "") as String, vccAccount)
                }
                setAgentStatus("1")
                showSuccessToast("")
            }

            override fun onError(error: ApiError) {
                if (error.code == 8) {
                    showToast("请在管理后台添加手机号")
                    return
                }
                showToast(error.msg)
            }
        })
    }
    /**
     * Loading is hidden in both callbacks. On success the chosen outgoing number goes to
     * placeCall, which shows loading again.
     */
    private fun loadOutgoingNumber(targetNum: String) {
        ApiClient.getOutgoingNumbers(object : ApiCallback<List<String>> {
            override fun onSuccess(numbers: List<String>?) {
                hideLoading()
                placeCall(targetNum, chooseOutgoingNum(numbers!!))
            }
            override fun onError(error: ApiError) {
                hideLoading()
                ToastUtil.showShortApp(error.msg)
            }
        })
    }
    // Registers the SIP account; signs the agent out when registration fails
    private fun registerSipAccount(vccAccount: String, agentId: String) {
        // Exceptions thrown synchronously by register are handled like the failure callback: a
        // toast, then signOut.
        val sipAddress = SipAccountManager.buildSipAddress(vccAccount, agentId)
        val password = ObjectPrefs.getObject("", "") as String
        try {
            SipAccountManager.register(sipAddress, password, "sip.example:5091", object : SipCallListener {
                override fun onSuccess() {
                    ActiveCallHelper.getInstance().log("")
                }

                override fun onFailure() {
                    ActiveCallHelper.getInstance().logError("")
                    showToast("")
                    signOut()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("")
            signOut()
        }
    }
    /**
     * After a successful sign-out the view shows status "0", which sets the tag to true, so the
     * next operation click leads to sign-in.
     */
    private fun signOut() {
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.signOut(work, object : ApiCallback<Any> {
            override fun onSuccess(result: Any?) {
                setAgentStatus("0")
                showSuccessToast("")
            }

            override fun onError(error: ApiError) {
                showToast(error.msg)
            }
        })
    }

    /**
     * Runs the same checks as signInWithSmsPhone but calls signInWithType with type 2. It has no
     * special case for error code 8.
     */
    private fun signInWithBoundPhone() {
        val vccAccount = ObjectPrefs.getObject("", "") as String
        val signtype = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
        val work = ObjectPrefs.getObject("work", "") as String
        val smsPhone = AuthSession.getInstance().user.user_sms_phone
        if (smsPhone.isNullOrBlank()) {
            showToast("绑定电话号码不能为空")
            return
        }
        if (vccAccount.isNullOrBlank() && signtype == AgentSignType.SIP.type) {
            showToast("分机号不能为空")
            return
        }
        ApiClient.signInWithType(work, 2, smsPhone, object : ApiCallback<Any> {
            override fun onSuccess(result: Any?) {
                if (!vccAccount.isNullOrBlank() && signtype == AgentSignType.SIP.type) {
                    registerSipAccount(ObjectPrefs.getObject("", "") as String, vccAccount)
                }
                setAgentStatus("1")
                showSuccessToast("")
            }

            override fun onError(error: ApiError) {
                showToast(error.msg)
            }
        })
    }
    /**
     * Reached from an operation click when the tag is false. For "1" or "2" it signs the agent
     * out, so the click works as a sign-out. "0" and "10" only redraw the view. "4" and "5" add a
     * toast.
     */
    private fun ensureAgentReady() {
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.getAgentStatus(work, object : ApiCallback<AgentStatus> {

            override fun onSuccess(status: AgentStatus?) {
                when {
                    status?.agSta == null -> {
                        showToast("当前坐席状态异常，请稍后再试")
                    }
                    status.agSta == "10" -> {
                        setAgentStatus(status.agSta)
                    }
                    status.agSta == "0" -> {
                        setAgentStatus(status.agSta)
                    }

                    status.agSta == "1" || status.agSta == "2" -> {
                        signOut()
                    }

                    status.agSta == "4" -> {
                        showToast("当前线路正忙，请稍后再试")
                        setAgentStatus(status.agSta)
                    }

                    status.agSta == "5" -> {
                        showToast("当前为事后处理时间，请稍后再试")
                        setAgentStatus(status.agSta)
                    }

                    else -> {
                        showToast("当前坐席状态异常，请稍后再试")
                    }
                }
            }

            override fun onError(error: ApiError) {
                showToast(error.msg)
            }
        })
    }

    /**
     * isManual is true only for an operation click while the tag is true; resume, events and
     * polling pass false. Manual calls may open dialogs, sign in or register SIP, while non-manual
     * calls only redraw. For example, "2" with agType "1" and isManual false sets level 1 and tag
     * true. The next click then comes back with isManual true and opens the signed-in-elsewhere
     * dialog.
     */
    fun refreshAgentStatus(isManual: Boolean) {
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.getAgentStatus(work, object : ApiCallback<AgentStatus> {

            override fun onSuccess(status: AgentStatus?) {
                when {
                    status?.agSta=="2"-> {
                        if (status!!.agType == "1") {
                            if (isManual) {
                                showSignInDialog(true)
                            } else {
                                ivStatus.setImageLevel(1)
                                tvStatus.text = ""
                                tvOperation.text = ""
                                tvOperation.tag = true
                            }

                        } else {
                            updateStatusView(status.agSta, status.reason)

                            val vccAccount = ObjectPrefs.getObject("", "") as String
                            val agentId = ObjectPrefs.getObject("", "") as String
                            val signtype = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
                            // SIP is registered only on manual refreshes, so polling never
                            // re-registers.
                            if (isManual && !TextUtils.isEmpty(agentId) && signtype == AgentSignType.SIP.type) {
                               registerSipAccount(vccAccount, agentId)
                            }
                        }
                    }

                    status?.agSta=="1"-> {
                        if (status!!.agType == "1") {
                            if (isManual) {
                                showSignInDialog(true)
                            } else {
                                ivStatus.setImageLevel(2)
                                tvStatus.text = ""
                                tvOperation.text = ""
                                tvOperation.tag = true

                                val vccAccount = ObjectPrefs.getObject("", "") as String
                                val agentId = ObjectPrefs.getObject("", "") as String
                                val signtype = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
                                if ( isManual && !TextUtils.isEmpty(agentId) &&signtype == AgentSignType.SIP.type) {
                                    registerSipAccount(vccAccount, agentId)
                                }
                            }

                        } else {
                            setAgentStatus(status.agSta)
                        }
                    }


                    "0" == status?.agSta || "10" == status?.agSta -> {
                        // When manual, a signed-out agent is signed in with the SMS phone instead
                        // of having the view redrawn.
                        if (isManual) {
                            signInWithSmsPhone()
                        } else {
                            setAgentStatus(status!!.agSta)
                        }
                    }

                    status?.agSta == "4" -> {
                        if (isManual) {
                            showToast("当前线路正忙，请稍后再试")
                        }
                        setAgentStatus(status!!.agSta)
                    }

                    status?.agSta == "5" -> {
                        if (isManual) {
                            showToast("当前为事后处理时间，请稍后再试")
                        }
                        setAgentStatus(status!!.agSta)
                    }

                    else -> {
                        if (isManual) {
                            showToast("当前坐席状态异常，请稍后再试")
                        }
                    }
                }
            }
            override fun onError(error: ApiError) {
                showToast(error.msg)
            }
        })
    }
    // Refreshes the agent status once a minute while the fragment is resumed
    private fun startStatusPolling() {
        if (null == timer) {
            timer = Timer()
        }
        // A new task is made on each start because a TimerTask can be scheduled only once. It runs
        // at once and then every 60000 ms.
        timerTask = object : TimerTask() {
            override fun run() {
                refreshAgentStatus(false)
            }
        }
        timer!!.schedule(timerTask, 0L, 60 * 1000)
    }
    /**
     * Cancels and drops both, so the next startStatusPolling builds a new Timer and task.
     */
    private fun stopStatusPolling() {
        timer?.cancel()
        timerTask?.cancel()
        timer = null
        timerTask = null
    }
}
