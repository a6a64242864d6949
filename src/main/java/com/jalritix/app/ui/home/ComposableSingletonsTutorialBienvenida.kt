/*
 * Keeps two composable lambdas as single shared instances, so each is built once and reused
 * instead of recreated on every composition; the casts only restate their parameter types.
 */
@file:Suppress(
    "UNCHECKED_CAST",
)

package com.jalritix.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$TutorialBienvenidaKt` {
  /**
   * Content for a row; the number is its composition key and false marks it untracked.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
          336614015,
          false,
          `ComposableSingletons$TutorialBienvenidaKt$1`.INSTANCE,
      ) as Function3<RowScope, Composer, Int, Unit>

  /**
   * Content for pager pages, taking the page index as its first Int.
   */
  internal val lambda_2: Function4<PagerScope, Int, Composer, Int, Unit> =
      composableLambdaInstance(
          -1414641819,
          false,
          `ComposableSingletons$TutorialBienvenidaKt$2`.INSTANCE,
      ) as Function4<PagerScope, Int, Composer, Int, Unit>
}
