// Stand-in for vivo's push configuration (the SDK is not served here).
package com.vivo.push

class PushConfig private constructor(val agreePrivacyStatement: Boolean) {
    class Builder {
        private var agree = false

        fun agreePrivacyStatement(agree: Boolean): Builder = apply { this.agree = agree }

        fun build(): PushConfig = PushConfig(agree)
    }
}
