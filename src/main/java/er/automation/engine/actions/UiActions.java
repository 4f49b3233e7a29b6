/*
 * Wraps a Selenium WebDriver with step-level browser actions for tests: typing, selecting,
 * clicking, reading and asserting text, waiting, scrolling, uploading files, switching windows and
 * taking screenshots. Most actions first resolve their element through
 * retryForPresenceOfWebElement, which retries the lookup and fails the test through JUnit
 * assertions. They then act on the element and save a screenshot through takeScreenShot. String
 * inputs usually pass through AutomationUtils.getTestData first, and several methods treat an
 * XPath string as a String.format template filled with one such value. Pauses and refreshes go
 * through the instance returned by getUiActions(), and read values can be stored in the context
 * from AutomationUtils.getTestContext().
 */
package er.automation.engine.actions;

import er.automation.engine.helpers.AutomationProperties;
import er.automation.engine.helpers.AutomationUtils;
import er.automation.engine.helpers.Constant;
import er.automation.engine.setup.BaseStep;
import er.automation.engine.setup.Step;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WindowType;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.remote.LocalFileDetector;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Select;

/**
 * getUiActions() is inherited through Step; the static userEnterKeyboardKeys calls it without an
 * instance, so it is a static member.
 */
public class UiActions extends Step {

    /**
     * One logger shared by all instances, used for actual-text and lookup diagnostics.
     */
    static Logger log = LogManager.getLogger(UiActions.class);

    /**
     * Timeout in seconds for every FluentWait built here.
     */
    static final long DEFAULT_FW = 50L;
    /**
     * Poll interval in milliseconds; with the 50-second timeout a wait checks its condition up to
     * about 250 times.
     */
    static final long DEFAULT_POLLING_TIME = 200L;

    /**
     * Browser session most methods act on; several methods reach the driver through
     * getUiActions().driver instead of this field.
     */
    public WebDriver driver;

    public UiActions(WebDriver driver) {
        this.driver = driver;
    }


    /**
     * Every run of carriage returns and line feeds is removed before typing, so "a\r\nb" is typed
     * as "ab". The field is cleared first, so the typed text replaces any existing value.
     */
    public void typeWithoutReplacement(String text, By by) {
        text = AutomationUtils.getTestData(text);
        text = text.replaceAll("[\r\n]+", "");
        WebElement we = retryForPresenceOfWebElement(by);
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * After typing, waits up to 50 seconds for the suggestion locator to become visible and then
     * clicks it through click(By), which has its own retry. If the suggestion never shows, the
     * FluentWait throws TimeoutException and nothing is clicked.
     */
    public void typeAndSelectAutoPopulatedValue(String text, By textBox, By autoPopulatingText) {
        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(textBox);
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
        waitForVisibilityOfElementLocated(autoPopulatingText);
        click(autoPopulatingText);
    }

    public void type(String text, By by) {
        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(by);
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * locator is taken as an XPath expression.
     */
    public void type(String text, String locator) {
        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        we.clear();
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * Fourteen backspaces go out in one sendKeys call, so at most 14 characters are removed by key
     * presses and a longer value keeps the rest. If sending the keys throws, WebElement.clear() is
     * used instead.
     */
    public void clearText(By by) {
        WebElement we = retryForPresenceOfWebElement(by);
        String b = Keys.BACK_SPACE.toString();
        try {
            we.sendKeys(b+b+b+b+b+b+b+b+b+b+b+b+b+b);
        }
        catch (Exception e) {
            we.clear();
        }
    }

    /**
     * The 500 ms pause sits between clearing and typing; Enter follows in a second sendKeys call.
     */
    public void typeAndPressEnterButton(String text, By by) {
        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(by);
        we.clear();
        getUiActions().waitForMilliSeconds(500);
        we.sendKeys(text);
        we.sendKeys(Keys.ENTER);
        takeScreenShot();
    }

    /**
     * Here the 500 ms pause sits between typing and Tab instead.
     */
    public void typeAndPressTabButton(String text, By by) {
        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(by);
        we.clear();
        we.sendKeys(text);
        getUiActions().waitForMilliSeconds(500);
        we.sendKeys(Keys.TAB);
        takeScreenShot();
    }

    /**
     * XPath overload with no pause between clearing, typing and Enter.
     */
    public void typeAndPressEnterButton(String text, String locator) {
        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        we.clear();
        we.sendKeys(text);
        we.sendKeys(Keys.ENTER);
        takeScreenShot();
    }

    /**
     * Presses Enter, then pauses one second; no screenshot is taken.
     */
    public void pressEnterButton(By by) {
        WebElement we = retryForPresenceOfWebElement(by);
        we.sendKeys(Keys.ENTER);
        getUiActions().waitForSeconds(1);
    }

    /**
     * A value that AutomationUtils.isNumeric accepts is parsed and used as a zero-based option
     * index, so "2" picks the third option; any other value is matched against visible option
     * text. Any exception triggers one retry after two seconds, and a second failure propagates.
     * If isNumeric accepts a value beyond int range, Integer.parseInt throws on both attempts.
     */
    public void select(String value, By by) {
        value = AutomationUtils.getTestData(value);
        WebElement we = retryForPresenceOfWebElement(by);
        Select select = new Select(we);
        try {
            if (AutomationUtils.isNumeric(value)) {
                select.selectByIndex(Integer.parseInt(value));
            } else {
                select.selectByVisibleText(value);
            }
        } catch (Exception e) {
            // The retry reuses the same Select and element reference rather than looking the
            // element up again.
            getUiActions().waitForSeconds(2);
            if (AutomationUtils.isNumeric(value)) {
                select.selectByIndex(Integer.parseInt(value));
            } else {
                select.selectByVisibleText(value);
            }
        }
        takeScreenShot();
    }

    /**
     * Same as select(String, By) with the locator taken as an XPath expression.
     */
    public void select(String value, String xpathValue) {
        value = AutomationUtils.getTestData(value);
        WebElement we = retryForPresenceOfWebElement(By.xpath(xpathValue));
        Select select = new Select(we);
        try {
            if (AutomationUtils.isNumeric(value)) {
                select.selectByIndex(Integer.parseInt(value));
            } else {
                select.selectByVisibleText(value);
            }
        } catch (Exception e) {
            getUiActions().waitForSeconds(2);
            if (AutomationUtils.isNumeric(value)) {
                select.selectByIndex(Integer.parseInt(value));
            } else {
                select.selectByVisibleText(value);
            }
        }
        takeScreenShot();
    }

    /**
     * Marks the element with a violet background before returning its visible text; no screenshot.
     */
    public String getText(By by) {
        WebElement we = retryForPresenceOfWebElement(by);
        highlight(we);
        return we.getText();
    }

    /**
     * Stores the text in the test context under sessionId so a later step can read it back, for
     * example through getTestData(sessionId). getText is called three times, so a changing element
     * can give different values for the log, the stored copy and the return value.
     */
    public String getText(By by, String sessionId) {
        WebElement we = retryForPresenceOfWebElement(by);
        takeScreenShot();
        log.info("Actual Text : " +we.getText());
        AutomationUtils.getTestContext().put(sessionId, we.getText());
        highlight(we);
        takeScreenShot();
        return we.getText();
    }

    /**
     * Exact, case-sensitive comparison; a mismatch throws AssertionError before the highlight and
     * screenshot run.
     */
    public void getAndVerifyText(By by, String expectedText) {
        expectedText = AutomationUtils.getTestData(expectedText);

        WebElement we = retryForPresenceOfWebElement(by);
        String actualText = we.getText();
        log.info("Actual Text : " +we.getText());
        Assert.assertEquals("Text not matched", expectedText, actualText);
        highlight(we);
        takeScreenShot();
    }

    public void getAndVerifyTextByAttributeValue(String locator, String attributeValue, String expectedText) {
        attributeValue = AutomationUtils.getTestData(attributeValue);
        locator = String.format(locator, attributeValue);
        expectedText = AutomationUtils.getTestData(expectedText);

        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        String actualText = we.getText();
        log.info("Actual Text : " +we.getText());
        Assert.assertEquals("Text not matched", expectedText, actualText);
        highlight(we);
        takeScreenShot();
    }


    /**
     * Reads the text up to ten times, one second apart, until it equals the expected value
     * exactly. Each pass looks the element up again, so a re-rendered element is picked up. Worst
     * case is nine one-second pauses plus ten lookups.
     */
    public void waitAndVerifyText(By by, String expectedText) {
        expectedText = AutomationUtils.getTestData(expectedText);
        for(int i=0;i<10;i++) {
            WebElement we = retryForPresenceOfWebElement(by);
            String actualText = we.getText();
            if(actualText.equals(expectedText)) {
                highlight(we);
                break;
            }
            // On the tenth pass the assertion throws, so the loop ends only with a match or a
            // failure.
            if(i==9) {
                Assert.assertEquals("Text not matched", expectedText, actualText);
            }
            else {
                getUiActions().waitForSeconds(1);
            }
        }
        takeScreenShot();
    }


    /**
     * Same polling as waitAndVerifyText, but the page is reloaded before each one-second pause.
     */
    public void waitRefreshAndVerifyText(By by, String expectedText) {
        expectedText = AutomationUtils.getTestData(expectedText);
        for(int i=0;i<10;i++) {
            WebElement we = retryForPresenceOfWebElement(by);
            String actualText = we.getText();
            if(actualText.equals(expectedText)) {
                highlight(we);
                break;
            }
            if(i==9) {
                Assert.assertEquals("Text not matched", expectedText, actualText);
            }
            else {
                getUiActions().refresh();
                getUiActions().waitForSeconds(1);
            }
        }
        takeScreenShot();
    }

    /**
     * Passes when the actual text contains the expected text as a substring, so an empty expected
     * string always passes.
     */
    public void getAndVerifyTextContains(By by, String expectedText) {
        expectedText = AutomationUtils.getTestData(expectedText);
        WebElement we = retryForPresenceOfWebElement(by);
        highlight(we);
        String actualText = we.getText();
        if(! actualText.contains(expectedText)) {
            // The screenshot must come before Assert.fail, which throws and skips the later
            // screenshot.
            takeScreenShot();
            Assert.fail("Text are not matching ");
        }
        takeScreenShot();
    }


    /**
     * Returns the first match once it is in the DOM, visible or not; TimeoutException after 50
     * seconds.
     */
    public WebElement waitForPresenceOfElementLocated(By by) {

        FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME))
                .ignoring(NoSuchElementException.class);
        return fw.until(ExpectedConditions.presenceOfElementLocated(by));
    }

    /**
     * Returns true once no element matches; TimeoutException if one is still present after 50
     * seconds.
     */
    public boolean waitForAbsenceOfElementLocated(By by) {

        FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME));
        return fw.until(ExpectedConditions.not(ExpectedConditions.presenceOfElementLocated(by)));
    }

    /**
     * Succeeds when the element is missing or present but hidden, unlike the absence wait above,
     * which needs it gone from the DOM.
     */
    public Boolean waitForInVisibilityOfElementLocated(By by) {

        FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME));
        return fw.until(ExpectedConditions.invisibilityOfElementLocated(by));
    }

    /**
     * Visible means displayed with a height and width above zero, as ExpectedConditions defines
     * it.
     */
    public WebElement waitForVisibilityOfElementLocated(By by) {

        FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
                .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                .pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME))
                .ignoring(NoSuchElementException.class);
        return fw.until(ExpectedConditions.visibilityOfElementLocated(by));
    }

    /**
     * Waits for the element to be visible and enabled. On timeout a new TimeoutException naming
     * the locator is thrown, without the original as its cause.
     */
    public WebElement waitForElementToBeClickable(By by) {

        try {
            FluentWait<WebDriver> fw = new FluentWait<WebDriver>(driver)
                    .withTimeout(Duration.ofSeconds(DEFAULT_FW))
                    .pollingEvery(Duration.ofMillis(DEFAULT_POLLING_TIME))
                    .ignoring(NoSuchElementException.class);
            return fw.until(ExpectedConditions.elementToBeClickable(by));
        }
        catch (TimeoutException e) {
            throw  new TimeoutException("Expected condition failed: element to be clickable: " + by.toString());
        }
    }

    /**
     * Any exception from the first attempt triggers one more lookup and click after two seconds; a
     * second failure propagates. An AssertionError from retryForPresenceOfWebElement is an Error
     * rather than an Exception, so it is not retried.
     */
    public void click(By by) {

        try {
            WebElement we = retryForPresenceOfWebElement(by);
            we.click();
            takeScreenShot();
        }
        catch (Exception e) {
            getUiActions().waitForSeconds(2);
            WebElement we = retryForPresenceOfWebElement(by);
            we.click();
            takeScreenShot();
        }
    }

    /**
     * value is an XPath template filled with the resolved attributeName. Only
     * ElementNotInteractableException and its subclasses are retried once after two seconds;
     * others, such as StaleElementReferenceException, propagate at once.
     */
    public void clickByAttributeName(String value, String attributeName) {
        attributeName = AutomationUtils.getTestData(attributeName);
        value= String.format(value, attributeName);

        try {
            WebElement we = retryForPresenceOfWebElement(By.xpath(value));
            we.click();
            takeScreenShot();
        }
        catch (org.openqa.selenium.ElementNotInteractableException e) {

            getUiActions().waitForSeconds(2);
            WebElement we = retryForPresenceOfWebElement(By.xpath(value));
            we.click();
            takeScreenShot();
        }
    }

    /**
     * XPath click with the same single retry, limited to ElementNotInteractableException.
     */
    public void click(String locator) {
        try {
            WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
            we.click();
            takeScreenShot();
        }
        catch (org.openqa.selenium.ElementNotInteractableException e) {

            getUiActions().waitForSeconds(2);
            WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
            we.click();
            takeScreenShot();
        }
    }


    /**
     * Appends to the field without clearing, so existing text is kept.
     */
    public void typeByAttributeName(String text, String locator, String attributeName) {
        attributeName = AutomationUtils.getTestData(attributeName);
        locator= String.format(locator, attributeName);

        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        we.sendKeys(text);
        takeScreenShot();
    }

    /**
     * Enter goes through Actions to whatever holds focus after the click, not to the element
     * itself; one second passes between the click and the key.
     */
    public void clickAndHitEnter(String locator) {
        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        we.click();
        getUiActions().waitForSeconds(1);
        Actions actions = new Actions(getUiActions().driver);
        actions.sendKeys(Keys.ENTER).perform();
        takeScreenShot();
    }

    /**
     * Appends without clearing, pauses 500 ms, then sends Enter to the element.
     */
    public void typeByAttributeNameAndHitEnter(String text, String locator, String attributeName) {
        attributeName = AutomationUtils.getTestData(attributeName);
        locator= String.format(locator, attributeName);

        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        we.sendKeys(text);
        getUiActions().waitForMilliSeconds(500);
        we.sendKeys(Keys.ENTER);
        takeScreenShot();
    }

    /**
     * Appends without clearing, pauses one second, then sends Tab.
     */
    public void typeByAttributeNameAndHitTab(String text, String locator, String attributeName) {
        attributeName = AutomationUtils.getTestData(attributeName);
        locator= String.format(locator, attributeName);

        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        we.sendKeys(text);
        getUiActions().waitForSeconds(1);
        we.sendKeys(Keys.TAB);
        takeScreenShot();
    }


    /**
     * The value property is set directly by script, so no key events fire for the text. The field
     * is first cleared with WebElement.clear, followed by a three-second pause.
     */
    public void typeUsingJavaScript(String text, String locator, String attributeName) {
        attributeName = AutomationUtils.getTestData(attributeName);
        locator= String.format(locator, attributeName);

        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        we.clear();
        getUiActions().waitForSeconds(3);
        JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
        jsExecutor.executeScript("arguments[0].value=arguments[1]", we, text);
        takeScreenShot();
    }

    /**
     * Same script assignment without clearing or pausing.
     */
    public void typeUsingJavaScript(String text, By by) {
        text = AutomationUtils.getTestData(text);
        WebElement we = retryForPresenceOfWebElement(by);
        JavascriptExecutor jsExecutor = (JavascriptExecutor) driver;
        jsExecutor.executeScript("arguments[0].value=arguments[1]", we, text);
        takeScreenShot();
    }

    /**
     * Best-effort click with up to three tries. A one-second pause follows only an exception, such
     * as a missing element; a present but hidden element leads to the next try at once. Nothing is
     * asserted, so the method returns quietly when it clicked nothing.
     */
    public void clickIfAvailable(By by) {
        for (int i=0; i<3; i++) {
            try {
                // The element is looked up twice; the second lookup is the one clicked.
                if(getUiActions().driver.findElement(by).isDisplayed()) {
                    WebElement we = getUiActions().driver.findElement(by);
                    highlightWebElement(we);
                    takeScreenShot();
                    we.click();
                    break;
                }
            }
            catch (Exception e) {
                getUiActions().waitForSeconds(1);
            }
        }
    }

    /**
     * wait is in seconds; an iterationCount of zero or less makes no attempt at all.
     */
    public void clickIfAvailable(By by, int iterationCount, long wait) {
        for (int i=0; i<iterationCount; i++) {
            try {
                if(getUiActions().driver.findElement(by).isDisplayed()) {
                    WebElement we = getUiActions().driver.findElement(by);
                    highlightWebElement(we);
                    takeScreenShot();
                    we.click();
                    break;
                }
            }
            catch (Exception e) {
                getUiActions().waitForSeconds(wait);
            }
        }
    }


    /**
     * XPath variant with ten tries and a one-second pause after each exception.
     */
    public void clickIfAvailable(String locator) {
        for (int i=0; i<10; i++) {
            try {
                if(getUiActions().driver.findElement(By.xpath(locator)).isDisplayed()) {
                    WebElement we = getUiActions().driver.findElement(By.xpath(locator));
                    highlightWebElement(we);
                    takeScreenShot();
                    we.click();
                    break;
                }
            }
            catch (Exception e) {
                getUiActions().waitForSeconds(1);
            }
        }
    }

    /**
     * Replaces the whole inline style attribute with a green border and yellow background; lookups
     * use it to mark each found element.
     */
    public void highlightWebElement(WebElement ele) {
        try {
            JavascriptExecutor js = (JavascriptExecutor) driver;
            js.executeScript("arguments[0].setAttribute('style', 'border:2px solid green; background:yellow')", ele);
        }
        catch (Exception e) {
            // highlighting is best effort only
        }
    }

    /**
     * Violet variant, used mostly by the read and verify methods.
     */
    public void highlight(WebElement ele) {
        try {
            JavascriptExecutor js = (JavascriptExecutor) driver;
            js.executeScript("arguments[0].setAttribute('style', 'border:2px solid green; background:violet')", ele);
        }
        catch (Exception e) {
            // highlighting is best effort only
        }
    }

    /**
     * Saves into a folder named after the remote session id under Constant.UI_SCREEN_SHOT_PATH,
     * with the current time in milliseconds as the file name. A driver that is not a
     * RemoteWebDriver fails the cast, and the screenshot is skipped without an error.
     */
    public void takeScreenShot() {
        try {
            String folderName =  ((RemoteWebDriver) driver).getSessionId().toString();
            TakesScreenshot scrShot =((TakesScreenshot)driver);
            File SrcFile=scrShot.getScreenshotAs(OutputType.FILE);
            String fileName = System.currentTimeMillis()+".png";
            // The name is recorded before the copy, so it stays in BaseStep.screenShotFile even
            // when the copy fails.
            BaseStep.screenShotFile.add(fileName);
            File DestFile=new File(Constant.UI_SCREEN_SHOT_PATH+folderName+"/"+fileName);
            try {
                // FileUtils.copyFile creates missing parent folders and overwrites an existing
                // file, so two shots in the same millisecond keep only the second.
                FileUtils.copyFile(SrcFile,DestFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            // screenshots are best effort only
        }
    }

    /**
     * Files the shot under a folder named by scenarioName with a "-FailedPage" suffix. Unlike
     * takeScreenShot it needs no RemoteWebDriver cast and records nothing in
     * BaseStep.screenShotFile.
     */
    public void failedPageScreenShot(String scenarioName) {
        try {
            TakesScreenshot scrShot =((TakesScreenshot)driver);
            File SrcFile=scrShot.getScreenshotAs(OutputType.FILE);
            File DestFile=new File(Constant.UI_SCREEN_SHOT_PATH+scenarioName+"/"+System.currentTimeMillis()+"-FailedPage.png");
            try {
                FileUtils.copyFile(SrcFile,DestFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            // screenshots are best effort only
        }
    }

    /**
     * The check is the lookup itself: retryForPresenceOfWebElement fails the test when its
     * attempts run out.
     */
    public void verifyPresenceOfElement(By by) {
        WebElement we = retryForPresenceOfWebElement(by);
        highlight(we);
    }

    /**
     * After a two-second pause a single lookup runs, and the method passes only if findElement
     * throws NoSuchElementException. The AssertionError from Assert.fail is not caught by that
     * clause, so a present element fails the test.
     */
    public void verifyAbsenceOfElement(By by) {
        getUiActions().waitForSeconds(2);
        try {
            getUiActions().driver.findElement(by);
            Assert.fail("WebElement should not be present on the page : " + by.toString());
        }
        catch (NoSuchElementException e) {
            log.info("Element is not present");
        }
    }

    public void verifyVisibilityOfWebElement(By by) {
        WebElement we = getUiActions().waitForVisibilityOfElementLocated(by);
        highlight(we);
        Assert.assertTrue("WebElement should be visible : " + by.toString(), we.isDisplayed());
    }

    /**
     * The element must become visible within 50 seconds; a fresh lookup must then report isEnabled
     * as false.
     */
    public void verifyDisabilityOfElement(By by) {
        WebElement we = getUiActions().waitForVisibilityOfElementLocated(by);
        getUiActions().highlight(we);
        Assert.assertFalse("WebElement should be disable : " + by.toString(),
                getUiActions().driver.findElement(by).isEnabled());
    }

    /**
     * Returns every match without waiting; an empty list means no match.
     */
    public List<WebElement> isElementPresent(By by) {
        return driver.findElements(by);
    }

    /**
     * Throws NoSuchElementException when nothing matches, rather than returning false.
     */
    public boolean isElementEnable(By by) {
        return driver.findElement(by).isEnabled();
    }

    public boolean isElementSelected(By by) {
        return driver.findElement(by).isSelected();
    }

    public void switchToWindowOrTab(int index) {
        try {
            // The index follows the iteration order of getWindowHandles. An index past the end is
            // rethrown with a clearer message. Any other error passes through as it is.
            driver.switchTo().window((String) driver.getWindowHandles().toArray()[index]);
        } catch (IndexOutOfBoundsException e) {
            throw new IndexOutOfBoundsException("There is no tab/window available to switch");
        }
    }

    /**
     * Each entry is written by its own script call into the localStorage of the page currently
     * loaded, so it lands under that page's origin.
     */
    public void setLocalStorage(Map<String, String> map) {
        JavascriptExecutor js = (JavascriptExecutor) driver;
        for ( Map.Entry<String, String> entry : map.entrySet()) {
            js.executeScript("localStorage.setItem(arguments[0],arguments[1])", entry.getKey(), entry.getValue());
        }
    }

    /**
     * Moves the pointer to the centre of the element; nothing is asserted.
     */
    public void mouseHover(By by) {
        WebElement we = retryForPresenceOfWebElement(by);
        highlight(we);
        Actions actions = new Actions(driver);
        actions.moveToElement(we).perform();
    }

    /**
     * Compares the title attribute exactly; tooltipText does not pass through getTestData, and a
     * missing title reads as null and fails.
     */
    public void verifyToolTip(By by, String tooltipText) {
        WebElement we = retryForPresenceOfWebElement(by);
        highlight(we);
        String actualToolTip = we.getAttribute("title");
        Assert.assertEquals("Tool tip not matched", tooltipText, actualToolTip);
    }

    public void rightClick(By by) {
        WebElement we = retryForPresenceOfWebElement(by);
        highlight(we);
        Actions actions = new Actions(driver);
        actions.contextClick(we).perform();
    }

    public void doubleClick(By by) {
        WebElement we = retryForPresenceOfWebElement(by);
        highlight(we);
        Actions actions = new Actions(driver);
        actions.doubleClick(we).perform();
    }

    /**
     * The attribute name, not its value, passes through getTestData. A two-second pause comes
     * before the lookup, and an absent attribute returns null.
     */
    public String getAttributeValue(By by, String attribute) {
        getUiActions().waitForSeconds(2);
        attribute = AutomationUtils.getTestData(attribute);
        WebElement we = retryForPresenceOfWebElement(by);
        return we.getAttribute(attribute);
    }

    /**
     * All steps go on one Actions builder and are sent in a single perform: press at the element
     * centre, move by the offsets from there, release. For example, swipe(by, -200, 0) drags 200
     * pixels to the left.
     */
    public void swipe(By by, int xOffset, int yOffset) {
        WebElement we = retryForPresenceOfWebElement(by);
        Actions move = new Actions(driver);
        move.moveToElement(we).clickAndHold();
        move.moveByOffset(xOffset, yOffset);
        move.release();
        move.perform();
    }

    /**
     * Horizontal-only form; the vertical offset is fixed at zero.
     */
    public void swipe(By by, int xOffset) {
        WebElement we = retryForPresenceOfWebElement(by);
        Actions move = new Actions(driver);
        move.moveToElement(we).clickAndHold();
        move.moveByOffset(xOffset, 0);
        move.release();
        move.perform();
    }

    public void getUrl(String value) {
        value = AutomationUtils.getTestData(value);
        driver.get(value);
    }


    /**
     * The driver switches to the new tab it opens, so navigation and all later actions happen
     * there.
     */
    public void getUrlInNewTab(String value) {
        value = AutomationUtils.getTestData(value);
        driver.switchTo().newWindow(WindowType.TAB);
        driver.get(value);
    }

    /**
     * Handles are read before closing. The driver then closes its current window and switches to
     * the first handle in the set's iteration order, since it has no current window after close.
     */
    public void closeChildWindowOrTab() {

        Set<String> windowHandles = getUiActions().driver.getWindowHandles();
        List<String> windowHandlesList = new ArrayList<>(windowHandles);
        driver.close();
        driver.switchTo().window(windowHandlesList.get(0));
    }


    public void verifyPageTitle(String expectedTitle) {
        expectedTitle = AutomationUtils.getTestData(expectedTitle);
        String actualTitle = driver.getTitle();
        Assert.assertEquals("Page title not matched", expectedTitle, actualTitle);
    }

    /**
     * Substring check, so an empty expected title always passes.
     */
    public void verifyPageTitleContains(String expectedTitle) {
        expectedTitle = AutomationUtils.getTestData(expectedTitle);
        String actualTitle = driver.getTitle();
        Assert.assertTrue("Expected value : [" + expectedTitle + "] is not present in actual value [ "
                        + actualTitle + " ]",
                actualTitle.contains(expectedTitle));
    }

    /**
     * An interrupt ends the pause early and is swallowed, so callers cannot tell a shortened pause
     * from a full one.
     */
    public void waitForSeconds(long seconds) {
        try {
            Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
        } catch (InterruptedException e) {
            e.getMessage();
        }
    }

    public void waitForMilliSeconds(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.getMessage();
        }
    }

    /**
     * When AutomationProperties.REMOTE_EXECUTION equals "true" in any case, a LocalFileDetector
     * makes the driver send the local file to the remote browser. The path is
     * Constant.UPLOAD_FILE_PATH followed directly by file, with no separator added.
     */
    public void uploadFile(String file) {

        if(AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
            ((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
        }

        final By DROP_FILE = By.xpath("//input[@type='file']");
        WebElement we = retryForPresenceOfWebElement(DROP_FILE);
        we.sendKeys(Constant.UPLOAD_FILE_PATH+file);
    }

    public void uploadFile(String file, By by) {

        if(AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
            ((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
        }

        WebElement we = retryForPresenceOfWebElement(by);
        we.sendKeys(Constant.UPLOAD_FILE_PATH+file);
    }

    public void uploadFile(String file, String locator, String attributeName) {

        if(AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
            ((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
        }

        attributeName = AutomationUtils.getTestData(attributeName);
        locator= String.format(locator, attributeName);
        WebElement we = retryForPresenceOfWebElement(By.xpath(locator));
        we.sendKeys(Constant.UPLOAD_FILE_PATH+file);
    }

    /**
     * Uploads to the first file input only when at least one exists, then pauses one second; with
     * no input it does nothing.
     */
    public void uploadFileIfPresent(String file) {
        if(AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
            ((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
        }

        final By DROP_FILE = By.xpath("//input[@type='file']");
        if(driver.findElements(DROP_FILE).size()>0) {
            try {
                driver.findElement(DROP_FILE).sendKeys(Constant.UPLOAD_FILE_PATH+file);
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadFileIfPresentWithIndex(String file, int index) {
        if(AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
            ((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
        }

        final By DROP_FILE = By.xpath("(//input[@type='file'])["+index+"]");
        if(driver.findElements(DROP_FILE).size()>0) {
            try {
                driver.findElement(DROP_FILE).sendKeys(Constant.UPLOAD_FILE_PATH+file);
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No presence check, so a missing input throws NoSuchElementException straight from
     * findElement.
     */
    public void uploadFile(String file, int index) {
        if(AutomationProperties.REMOTE_EXECUTION.equalsIgnoreCase("true")) {
            ((RemoteWebDriver) driver).setFileDetector(new LocalFileDetector());
        }
        final By DROP_FILE = By.xpath("(//input[@type='file'])["+index+"]");
        try {
            driver.findElement(DROP_FILE).sendKeys(Constant.UPLOAD_FILE_PATH+file);
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void refresh() {
        driver.navigate().refresh();
    }

    /**
     * Checks each anchor on the current page in turn. Only hrefs starting with "http", which
     * includes https, are requested; others such as mailto links are skipped.
     */
    public void verifyBrokenHref() throws IOException {
        List<WebElement> links = driver.findElements(By.tagName("a"));
        for(WebElement link : links) {
            String url = link.getAttribute("href");
            if(url == null || url.isEmpty()) {
                log.info("URL is either not configured for anchor tag or it is empty");
            }
            else if(url.startsWith("http")) {
                URL href = new URL(url);
                HttpURLConnection huc = (HttpURLConnection) href.openConnection();
                // Only the connect timeout is set; the read timeout keeps its default.
                huc.setConnectTimeout(3000);
                huc.connect();
                // Status 200 is logged, and a status of 400 or more (not found, server error) fails
                // the check.
                if(huc.getResponseCode() == 200) {
                    log.info(href + ":" + huc.getResponseMessage());
                }
                // Codes 201 to 399 are neither logged nor failed. The failure throws before
                // disconnect runs.
                if(huc.getResponseCode() >= 400) {
                    Assert.fail(href + " : " + huc.getResponseCode() + " " + huc.getResponseMessage());
                }
                huc.disconnect();
            }
        }
    }

    /**
     * A positive value scrolls down and a negative one up, from the current position.
     */
    public void scroll(int pixel) {
        JavascriptExecutor js = (JavascriptExecutor) driver;
        js.executeScript("window.scrollBy(0,"+pixel+")");
    }

    /**
     * Aligns the element's top with the top of the visible area, then pauses three seconds.
     */
    public void scrollToView(By by) {
        WebElement element = retryForPresenceOfWebElement(by);
        ((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView(true);",element);
        waitForSeconds(3);
    }

    public void scrollToBottom() {
        ((JavascriptExecutor) driver).executeScript("window.scrollTo(0, document.body.scrollHeight)"); //to scroll down
    }

    /**
     * A negative target is clamped to the top by the browser, so this ends at position zero.
     */
    public void scrollToTop() {
        ((JavascriptExecutor) driver).executeScript("window.scrollTo(0, -document.body.scrollHeight)"); //to scroll up
    }


    /**
     * Offsets are taken from the pointer's current position, not from an element.
     */
    public void clickByCoordinates(int xCoordinate, int yCoordinate) {
        Actions actions = new Actions(driver);
        actions.moveByOffset(xCoordinate, yCoordinate).click().build().perform();
    }

    /**
     * querySelector uses only its first argument, so the element matched by cssPath is clicked and
     * ':before' has no effect. With no match the script fails on a null result, and a two-second
     * pause comes first.
     */
    public void clickOnBeforePseudo(String cssPath) {
        getUiActions().waitForSeconds(2);
        cssPath = AutomationUtils.getTestData(cssPath);
        ((JavascriptExecutor) driver).executeScript("document.querySelector(arguments[0],':before').click();", cssPath);
    }

    /**
     * Same script without the pause.
     */
    public void clickOnAfterPseudo(String cssPath) {
        cssPath = AutomationUtils.getTestData(cssPath);
        ((JavascriptExecutor) driver).executeScript("document.querySelector(arguments[0],':after').click();", cssPath);
    }

    /**
     * Drags from the element centre horizontally by x pixels and drops. It uses plain findElement,
     * so a missing element throws at once.
     */
    public void drawSignature(By by, int x) {
        WebElement element = driver.findElement(by);
        Actions action = new Actions(driver);
        action.dragAndDropBy(element, x, 0).build().perform();
    }

    /**
     * Clears only when at least one match exists. If the first match is not interactable,
     * clearTextByIndexing tries indexed XPath matches instead; other exceptions propagate.
     */
    public void clearTextIfAvailable(By by) {
        try {
            if(driver.findElements(by).size()>0) {
                driver.findElement(by).clear();
            }
        } catch (ElementNotInteractableException e) {
            clearTextByIndexing(by, e);
        }
    }

    /**
     * Tries indexed matches 1 to 5 and clears the first one found. Returns null when none succeed
     * or when the locator is not an XPath locator. The exception argument is not used.
     */
    public WebElement clearTextByIndexing(By by, Exception e) {
        WebElement we = null;
        if(by.toString().contains("xpath")) {
            // By.xpath prints as "By.xpath: " plus the expression, so splitting at the first colon
            // only keeps an expression that has its own colons intact. For example, "By.xpath:
            // //a[@href='x:y']" gives " //a[@href='x:y']".
            String xpath = by.toString().split(":", 2)[1];
            for(int i=1; i<= 5; i++) {
                try {
                    String locator = "("+xpath+")" + "["+i+"]";
                    we=getUiActions().driver.findElement(By.xpath(locator));
                    we.clear();
                    log.info("Element found after retrial of : " + i);
                    break;
                }
                catch (Exception ex) {
                    if(i==5) {
                        log.info("Element is not present");
                    }
                }
            }
        }
        return we;
    }

    /**
     * Central lookup for most actions: up to 20 findElement attempts, with a one-second pause
     * after each exception. A found element is highlighted and returned at once when it is
     * displayed or the locator text contains "xpath ("; a hidden match starts a scan of indexed
     * matches.
     */
    public WebElement retryForPresenceOfWebElement(By by) {
        WebElement we = null;
        for(int i=0; i<20; i++) {
            try {
                we=getUiActions().driver.findElement(by);
                getUiActions().highlightWebElement(we);
                if (by.toString().contains("xpath (")) {
                    getUiActions().highlightWebElement(we);
                    break;
                }
                else if (we.isDisplayed()) {
                    break;
                }
                else {
                    // first match is hidden: look for a displayed one among the indexed matches
                    String xpath = by.toString().split("xpath:")[1];
                    for(int j=1; j<= 20; j++) {
                        String locator = "("+xpath+")" + "["+j+"]";
                        try {
                            we=getUiActions().driver.findElement(By.xpath(locator));
                            if(we.isDisplayed()) {
                                getUiActions().highlightWebElement(we);
                                break;
                            }
                            else if(j==20) {
                                // Assert.fail throws AssertionError, which neither catch clause
                                // handles, so it leaves both loops and fails the test.
                                Assert.fail("Web element not found after retrial for multiple index : "+ "("+xpath+")" + "["+j+"]");
                            }
                        }
                        catch (Exception e) {
                            // A missing index is logged and the scan moves on without pausing;
                            // only the twentieth index ends in failure.
                            log.debug("In catch");
                            if(j==20) {
                                Assert.fail("in catch Web element not found after retrial for multiple index : "+ "("+xpath+")" + "["+j+"]");
                            }
                        }
                    }
                    // The outer loop ends after a single scan: a displayed match is returned, else
                    // the twentieth index fails.
                    break;
                }
            }
            catch (Exception e) {
                // The failure comes before the pause, so a full miss costs 19 one-second pauses
                // plus twenty lookups.
                if(i==19) {
                    Assert.fail(e.getMessage());
                }
                getUiActions().waitForSeconds(1);
            }
        }
        return we;
    }

    /**
     * Stores the selected option's WebElement itself, not its text, under sessionId.
     * getFirstSelectedOption throws NoSuchElementException when no option is selected.
     */
    public void getDropDownSelectedValue(By by, String sessionId) {
        WebElement dropDown = getUiActions().driver.findElement(by);
        Select flagSelected = new Select(dropDown);
        WebElement text = flagSelected.getFirstSelectedOption();
        AutomationUtils.getTestContext().put(sessionId, text);
    }

    /**
     * Sends exactly one combination per call: branches are checked in order and the first match
     * wins, so a list holding "CTRL", "SHIFT", "R" and "UP ARROW" sends only Ctrl+Up. Names are
     * matched with List.contains, so case and spacing must match exactly; a list with no known
     * name performs an empty action.
     */
    public static void userEnterKeyboardKeys(List<String> list) {
        Actions actions = new Actions(getUiActions().driver);
        if(list.contains("CTRL") && list.contains("UP ARROW")) {
            actions.keyDown(Keys.CONTROL);
            actions.sendKeys(Keys.chord(Keys.ARROW_UP));
            actions.keyUp(Keys.CONTROL);
        }
        else if(list.contains("CTRL") && list.contains("DOWN ARROW")) {
            actions.keyDown(Keys.CONTROL);
            actions.sendKeys(Keys.chord(Keys.ARROW_DOWN));
            actions.keyUp(Keys.CONTROL);
        }
        else if(list.contains("CTRL") && list.contains("SHIFT") && list.contains("R")) {
            actions.keyDown(Keys.CONTROL);
            actions.keyDown(Keys.SHIFT);
            actions.sendKeys(Keys.chord("R"));
            actions.keyUp(Keys.CONTROL);
            actions.keyUp(Keys.SHIFT);
        }
        else if(list.contains("ESC")) {
            actions.sendKeys(Keys.chord(Keys.ESCAPE));
        }
        else if(list.contains("PAGE DOWN")) {
            actions.sendKeys(Keys.chord(Keys.PAGE_DOWN));
        }
        else if(list.contains("PAGE UP")) {
            actions.sendKeys(Keys.chord(Keys.PAGE_UP));
        }
        else if(list.contains("TAB")) {
            actions.sendKeys(Keys.TAB);
        }
        else if(list.contains("ENTER")) {
            actions.sendKeys(Keys.ENTER);
        }
        actions.perform();
    }

    /**
     * Up to five lookups. Each failure reloads the page and pauses five seconds, and the fifth
     * failure fails the test, so at most four reloads and twenty seconds of pauses occur.
     */
    public WebElement refreshAndWait(By by) {
        WebElement we = null;
        for(int i=0; i<5; i++) {
            try {
                we = getUiActions().driver.findElement(by);
                highlightWebElement(we);
                break;
            } catch (Exception e) {
                if(i>=4) {
                    Assert.fail(e.getMessage());
                }
                getUiActions().refresh();
                getUiActions().waitForSeconds(5);
            }
        }
        return we;
    }

    /**
     * Counts matches at once without waiting. It returns only when the count equals expectedCount,
     * since a mismatch throws.
     */
    public int verifyWebElementsCount(By by, int expectedCount) {
        List<WebElement> webElementList = getUiActions().driver.findElements(by);
        Assert.assertEquals("List of web elements count not matched matched", expectedCount, webElementList.size());
        return webElementList.size();
    }

    /**
     * The element reference is fixed, so a stale reference keeps throwing on every check; after
     * the twentieth check the last exception is rethrown unchanged.
     */
    public void waitForVisibilityOfWe(WebElement we) {
        // A hidden element or an error is checked again after a one-second pause, 20 checks in all.
        for(int i=0; i<20; i++) {
            try {
                if (we.isDisplayed()) {
                    getUiActions().highlightWebElement(we);
                    break;
                }
                if (i == 19) {
                    Assert.fail(we + " webElement is not visible " + we);
                }
                getUiActions().waitForSeconds(1);
            } catch (Exception e) {
                if (i == 19) {
                    throw e;
                }
                getUiActions().waitForSeconds(1);
            }
        }
    }

    /**
     * Stores the value as given, without passing it through getTestData.
     */
    public void saveTestData(String sessionKey, String value) {
        AutomationUtils.getTestContext().put(sessionKey, value);
    }

    /**
     * Reads sessionKey twice through AutomationUtils.get and returns its string form; a null
     * result makes toString throw NullPointerException.
     */
    public String getTestData(String sessionKey) {
        log.info("Session test data : " + AutomationUtils.get(sessionKey).toString());
        return AutomationUtils.get(sessionKey).toString();
    }

    /**
     * Replaces getCurrentPosition in the current page with a function that calls the success
     * callback at once. The coordinates are written inside quotes, so page code receives them as
     * strings. The override lives in the page's JavaScript state, so a reload or navigation
     * removes it.
     */
    public void setGeolocationOverride(Double latitude, Double longitude) {
        JavascriptExecutor jsExecutor = (JavascriptExecutor) getUiActions().driver;

        jsExecutor.executeScript("window.navigator.geolocation.getCurrentPosition=function(success){var position = {\"coords\" : {\"latitude\": \"" + latitude + "\",\"longitude\": \"" + longitude + "\"}};success(position);}");
    }

    /**
     * Uses the DOM click() method, which skips WebDriver's interactability checks, so covered or
     * hidden elements can be clicked; plain findElement, with no retry and no screenshot.
     */
    public void clickByJavaScript(By by) {
        WebElement element = getUiActions().driver.findElement(by);
        JavascriptExecutor executor = (JavascriptExecutor) getUiActions().driver;
        executor.executeScript("arguments[0].click();", element);
    }

}
