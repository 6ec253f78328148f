package net.jalvinex.wansviewplus.support.core.bean;

/** The refresh-token answer read without a JsonCallback (Gson needs the concrete result type). */
public class RefreshTokenBean extends ResponseBean<SigninBean> {
}
