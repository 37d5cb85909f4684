/*
 * Lets the user type an activation card number and password, checks them locally, and sends them
 * with the user's ids, the product pid and the goods id to the activation request. Product and
 * goods info come from the fragment arguments in onCreate and must be present before onCreateView,
 * which shows the goods name as the title. On success it hands a successful result to
 * PayActivationFragment in the same fragment manager. On error it shows the server's message or a
 * generic one.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfo;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.config.AppConfig;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.card.activation.GenericRequestSender;
import com.zalvafen.tv189.elipcomlib.utils.NetworkUtils;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

/**
 * 用激活卡开通套餐（eduGoodsAction/cardActivation.json）；开通后与支付成功走同一流程（PayActivationFragment.handlePayResult）
 */
public class CardActivationFragment extends BaseFragment implements View.OnClickListener {
    private Product product;
    private GoodsInfo.GoodsInfoData goodsInfo;
    private EditText cardNoView;
    private EditText cardPwdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. The product may be absent, which activate() then sends
        // as an empty pid, but goodsInfo has no such fallback and the caller must supply it.
        product = getArguments().getParcelable("cardProduct");
        goodsInfo = getArguments().getParcelable("goodsInfoData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_activation, container, false);
        TextView title = (TextView) view.findViewById(R.id.title_book);
        title.setText(goodsInfo.getGoodsName());
        title.setTypeface(ElipApp.getInstance().getTypeface());
        cardNoView = (EditText) view.findViewById(R.id.et_card_no);
        cardPwdView = (EditText) view.findViewById(R.id.et_card_pwd);
        view.findViewById(R.id.card_close).setOnClickListener(this);
        view.findViewById(R.id.card_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.card_btn_activation).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Close and cancel both land here, since they are the only other views sharing this
        // listener, and either one finishes the hosting activity.
        if (v.getId() != R.id.card_btn_activation) {
            getActivity().finish();
            return;
        }
        // All spaces are removed from the card number, so "1234 5678" becomes "12345678", while
        // the password is only trimmed at its ends.
        String cardNo = cardNoView.getText().toString().replace(" ", "");
        String cardPwd = cardPwdView.getText().toString().trim();
        // Empty input is checked before connectivity, so a user with no network and a blank field
        // sees the empty-card message first.
        if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardPwd)) {
            showToast(getString(R.string.book_card_null));
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast(getString(R.string.check_network));
        } else {
            activate(cardNo, cardPwd);
        }
    }

    private void activate(String cardNo, String cardPwd) {
        // The signed-in user is read again on each activation attempt.
        UserInfoBean user = TMInfoClient.newInstance(getActivity()).getUserInfo();
        // A null product gives an empty pid rather than null, and the channel code comes from
        // AppConfig.
        new GenericRequestSender().sendRequest(cardNo, cardPwd, user.getUserId(), user.getAccountNo(),
                user.getChargePhone(), product == null ? "" : product.getPid(), goodsInfo.getGoodsId(),
                AppConfig.channelCode, new ResponseCallback<ResponseInfo>() {
                    @Override
                    public void onSuccess(ResponseInfo data) {
                        // The pay fragment is found with its simple class name as the tag. If it
                        // is not in this fragment manager, the success is dropped and no message
                        // is shown.
                        PayActivationFragment payFragment = (PayActivationFragment) getFragmentManager()
                                .findFragmentByTag(PayActivationFragment.class.getSimpleName());
                        if (payFragment != null) {
                            payFragment.handlePayResult(true);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        // Falls back to the generic rspsDataErr text when there is no response or
                        // the response has no message.
                        showToast(response == null || response.getMsg() == null
                                ? getString(R.string.rspsDataErr) : response.getMsg());
                    }
                });
    }

    private void showToast(String msg) {
        // Uses the app instance instead of getActivity(), so showing the toast does not depend on
        // this fragment still having an activity.
        ToastUtils.showToastWithBackground(ElipApp.getInstance(), msg, Toast.LENGTH_SHORT, R.drawable.alert1_bg);
    }
}
