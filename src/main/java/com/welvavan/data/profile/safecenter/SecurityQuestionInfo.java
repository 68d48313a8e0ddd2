package com.welvavan.data.profile.safecenter;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The security questions to choose from, or those set for the account.
 */
public class SecurityQuestionInfo extends BaseInfo {
    public List<SecurityQuestion> secretList = new ArrayList<>();

    public List<SecurityQuestion> getSecretList() {
        return secretList;
    }
}
