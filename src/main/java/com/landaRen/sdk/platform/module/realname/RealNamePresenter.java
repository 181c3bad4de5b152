/*
 * Runs the real-name form logic for `RealNameActivity`. `verify` checks the name and ID number
 * locally and takes a missing uid or token from the current account. It then requests a ticket,
 * and with a successful ticket `goVerify` binds the identity card. Both requests go through a
 * `ProgressSubscriber` showing the `real_name_request` text. Both subscriptions are added to
 * `compositeSubscription` from `BaseMvpPresenter`. On a successful bind the number is stored on
 * the current account and the activity's `bindSuccess` gets the result together with the uid and
 * token used.
 */
package com.landaRen.sdk.platform.module.realname;

import android.text.TextUtils;

import com.torvinor.module.platform.http.ProgressSubscriber;
import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;
import com.landaren.combo.support.ToastUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import rx.Subscription;

public class RealNamePresenter extends BaseMvpPresenter<RealNameActivity, RealNameModel> {
    public static RuntimeDirector m__m;

    public RealNamePresenter(RealNameActivity view) {
        super(view, new RealNameModel());
    }

    /**
     * The checks run in order and stop at the first failure with one toast: empty name, name
     * shorter than two chars, empty number, then a length other than 15 or 18 or a misplaced x.
     * For example, name "A" fails the second check and a 17-char number fails the fourth.
     */
    public void verify(final String name, final String number, String uid, String token) {
        if (m__m == null || !m__m.isRedirect(0)) {
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(MDKTools.getString("name_empty"));
            } else if (name.length() < 2) {
                ToastUtils.show(MDKTools.getString("invaild_name"));
            } else if (TextUtils.isEmpty(number)) {
                ToastUtils.show(MDKTools.getString("realname_empty"));
            } else if ((number.length() != 18 && number.length() != 15) || !isVaildXNumber(number)) {
                ToastUtils.show(MDKTools.getString("invaild_realname"));
            } else {
                // An empty or null uid or token is taken from the current account. The final pair
                // is captured so the ticket and bind steps use the same values.
                final String finalUid = TextUtils.isEmpty(uid) ? MDKConfig.getInstance().getCurrentAccount().getUid() : uid;
                final String finalToken = TextUtils.isEmpty(token) ? MDKConfig.getInstance().getCurrentAccount().getToken() : token;
                Subscription subscription = this.mModel.createTicket(finalUid, finalToken).subscribe(new ProgressSubscriber<TicketEntity>() {
                    public static RuntimeDirector m__m;

                    @Override
                    public String getNoticeText() {
                        if (m__m == null || !m__m.isRedirect(1)) {
                            return MDKTools.getString("real_name_request");
                        }
                        return (String) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
                    }

                    @Override
                    public void call(TicketEntity ticketEntity) {
                        if (m__m == null || !m__m.isRedirect(0)) {
                            // An unsuccessful ticket ends the flow in this handler, with no toast,
                            // trace or activity call.
                            if (ticketEntity.isSuccess()) {
                                RealNamePresenter.this.goVerify(ticketEntity.getTicket(), name, number, finalUid, finalToken);
                            }
                        } else {
                            m__m.invocationDispatch(0, this, new Object[]{ticketEntity});
                        }
                    }
                });
                this.compositeSubscription.add(subscription);
            }
        } else {
            m__m.invocationDispatch(0, this, new Object[]{name, number, uid, token});
        }
    }

    /**
     * Sends trace code 16 before the bind request, 17 after a successful bind and 18 on error,
     * each with 1 as the first argument.
     */
    private void goVerify(String ticket, final String name, final String number, final String uid, final String token) {
        if (m__m == null || !m__m.isRedirect(1)) {
            MDKTracker.traceRealName(1, 16);
            Subscription subscription = this.mModel.bindIdentityCard(ticket, name, number).subscribe(new ProgressSubscriber<BindRealNameEntity>() {
                public static RuntimeDirector m__m;

                @Override
                public String getNoticeText() {
                    if (m__m == null || !m__m.isRedirect(1)) {
                        return MDKTools.getString("real_name_request");
                    }
                    return (String) m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
                }

                @Override
                public void call(BindRealNameEntity user) {
                    if (m__m == null || !m__m.isRedirect(0)) {
                        // The number is stored on the account before `bindSuccess` runs, so the
                        // activity already sees it.
                        MDKConfig.getInstance().getCurrentAccount().setIdentityCard(number);
                        RealNamePresenter.this.mActivity.bindSuccess(user, uid, token);
                        MDKTracker.traceRealName(1, 17);
                        return;
                    }
                    m__m.invocationDispatch(0, this, new Object[]{user});
                }

                @Override
                public void onError(Throwable e) {
                    if (m__m == null || !m__m.isRedirect(2)) {
                        // The default `ProgressSubscriber` error handling runs before the failure
                        // trace.
                        super.onError(e);
                        MDKTracker.traceRealName(1, 18);
                        return;
                    }
                    m__m.invocationDispatch(2, this, new Object[]{e});
                }
            });
            this.compositeSubscription.add(subscription);
        } else {
            m__m.invocationDispatch(1, this, new Object[]{ticket, name, number, uid, token});
        }
    }

    /**
     * Accepts a value with no x in either case; otherwise the first x must be the last character.
     * For example, 17 digits then X give indexOf 17 and length-1 17, so true. An x at index 4
     * gives false. A value ending in xx gives indexOf 16 against 17, so false.
     */
    private boolean isVaildXNumber(String realNumber) {
        if (m__m != null && m__m.isRedirect(2)) {
            return ((Boolean) m__m.invocationDispatch(2, this, new Object[]{realNumber})).booleanValue();
        } else if (!realNumber.toLowerCase().contains("x")) {
            return true;
        } else {
            return realNumber.toLowerCase().endsWith("x") && realNumber.toLowerCase().indexOf("x") == realNumber.length() - 1;
        }
    }
}
